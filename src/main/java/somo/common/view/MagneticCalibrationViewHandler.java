/*
 * Callback for magnetic calibration: notified when the magnetic table arrives and when calibration
 * ends with a zero point, and polled for progress and cancellation.
 */
package somo.common.view;

import com.veldetor.util.ProgressListener;

public interface MagneticCalibrationViewHandler {
		
	public void magneticTableReceived();	
	public void calibrationFinished(byte zeroPoint);
	public ProgressListener getProgress();
	public boolean isCancelled();	
}
