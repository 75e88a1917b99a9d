/*
 * Callback for one three-axis sample plus a long value, which AccelerometerReader treats as the
 * sample time.
 */
package somo.phone.accelerometer;

public interface AccelerometerProxyListener {
	public void dataReceived(float ax, float ay, float az, long avgInterval);
}
