/*
 * Callback that receives a calibration's current value and any exception marking its result as
 * incorrect.
 */
package somo.common.view;

public interface CalibrationViewHandler {

	public void setCurrentValue(int value);
		
	public void notifyIncorrectResult(Exception e);
}
