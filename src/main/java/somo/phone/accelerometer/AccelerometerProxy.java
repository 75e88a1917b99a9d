/*
 * Abstract source of accelerometer samples: subclasses supply a listener and implement start and
 * close, and all of them share one static problemList vector.
 */
package somo.phone.accelerometer;

import java.util.Vector;

public abstract class AccelerometerProxy {
	public static Vector problemList = new Vector();

	public abstract AccelerometerProxyListener getAccelerometerProxyListener();

	public abstract void start();

	public abstract void close();
}
