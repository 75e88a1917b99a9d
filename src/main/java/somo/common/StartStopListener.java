/*
 * Callback pair told when a trip starts and when it stops.
 */
package somo.common;

public interface StartStopListener {
	
	public void tripStarted();
	
	public void tripStopped();
	

}
