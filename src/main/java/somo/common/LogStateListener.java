/*
 * Starts and stops logging, returning TripStats on stop; also gives totals and resets.
 */
package somo.common;

public interface LogStateListener {
	
	void onLogStart(String whichData);
	TripStats onLogStop();
	
	TripStats getTotalStats();
	
    void reset();
    

}
