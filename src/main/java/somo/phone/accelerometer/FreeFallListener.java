package somo.phone.accelerometer;

/**
 * Callbacks bracketing a free fall: start time t0, then finish time t1.
 */
public interface FreeFallListener {

	void onFreeFallStarted(long t0);

	/**
	 * 
	 * @param t1
	 *          Time of finish.
	 */
	void onFreeFallFinished(long t1);

}
