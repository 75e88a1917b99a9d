/*
 * Runs one pass of checks against the application handler each time a composite or motion data
 * update arrives. A pass is skipped while the handler reports itself paused. Otherwise it reads
 * current values from Protocol and thresholds from ApplConfig, then in this order may signal pause
 * speed, signal that the start velocity is reached, stop the trip on low acceleration, update trip
 * stats and advance the timer, and always refreshes the sound listener. Any exception is reported
 * through the handler's showError and its stack trace is printed.
 */
package somo.common;

import java.util.Arrays;
import java.util.Collection;

import somo.common.data.DataBean;
import somo.common.data.DataProvider;
import somo.common.data.DataProviderSubscriber;
import somo.common.data.ObservableDataProvider;

/**
 * Object to update application state on data updates. 
 * Runs updates of pause state, trip stats, timer and sound listener 
 */
public class ApplicationUpdater implements DataProviderSubscriber {
	
	private final ConnectableApplicationHandler mApplicationHandler;
	
	public ApplicationUpdater(ConnectableApplicationHandler handler) {
		mApplicationHandler = handler;
	}
	
	/**
	 * The invoker argument is never read, and dataUpdated passes null.
	 */
	public void update(ObservableDataProvider invoker) {
		try {
			if(!mApplicationHandler.isPaused()) {

				if(ApplConfig.isPauseMode()) {
					if(Protocol.getAveragedSpeed() < ApplConfig.getPauseSpeed()) {
						mApplicationHandler.onPauseSpeedSignal(true);
					} else {
						mApplicationHandler.onPauseSpeedSignal(false);
					}
				}

				// check for v0 mode
				if(Protocol.getVelocity() >= ApplConfig.getVStart()) {
					mApplicationHandler.onV0Signal();
				}

				// stop automatically by acceleration
				if(ApplConfig.getStopMode() == ApplConfig.STOP_MODE_Astp &&
						Protocol.isStarted() &&	Protocol.getAcceleration() < ApplConfig.getAstp()) {
					mApplicationHandler.stopCurrentTrip();
				}
				// Trip stats are updated here only when the speed source is not GPS, and only
				// while a trip is started and not paused.
				if(ApplConfig.isLogOn() && ApplConfig.getSpeedSource() != DataSourceProfile.SPEED_SOURCE_GPS && 
						Protocol.isStarted() && !Protocol.isPaused()) {
					mApplicationHandler.updateTripStats();
				}
				if(Protocol.isStarted() && !Protocol.isPaused()) {
					Protocol.incTimer(Protocol.getTime());					
				}

				mApplicationHandler.updateSoundListener();

			} 
		} catch (Exception e) {
			mApplicationHandler.showError("update() " + e.toString()); 
			e.printStackTrace();
		}		
	}

	@Override
	public void dataUpdated(DataBean data, DataProvider sender) {
	    update(null);
	}

	@Override
	public Collection<Integer> getDataTypes() {
	    // An update of either type runs the full update().
	    return Arrays.asList(DataBean.TYPE_COMPOSITE, DataBean.TYPE_MOTION);
	}

    @Override
    public int getOrder() {
        return 0;
    }
	
}
