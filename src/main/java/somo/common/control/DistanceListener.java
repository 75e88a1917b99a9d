/*
 * Counts distance toward laps. It subscribes to composite and motion beans, and on each update
 * during a started, unpaused session in distance lap mode it adds Protocol's current coordinate to
 * a running total. When the total passes the configured lap distance, it stops the session once
 * the configured lap count is reached; otherwise it reports a lap and keeps the remainder. The
 * total resets while no session is started.
 */
package somo.common.control;

import java.util.Arrays;
import java.util.Collection;

import somo.common.ApplConfig;
import somo.common.Protocol;
import somo.common.data.DataBean;
import somo.common.data.DataProvider;
import somo.common.data.DataProviderSubscriber;

public class DistanceListener implements DataProviderSubscriber {

    public static final DistanceListener INSTANCE = new DistanceListener();

    private float mAccumulatedDistance;

    /**
     * @uml.property name="mListener"
     */
    private StartCommandListener mListener;

    public void setListener(final StartCommandListener listener) {

        mListener = listener;
    }

    @Override
    public void dataUpdated(final DataBean bean, final DataProvider provider) {

        if (Protocol.isStarted() && !Protocol.isPaused()) {
            if (ApplConfig.getLapMode() == ApplConfig.LAP_MODE_DISTANCE) {

                // The total grows once for each delivered bean of either subscribed type, by
                // whatever coordinate value Protocol holds at that moment.
                mAccumulatedDistance += Protocol.getCoordinate();
                // Has a lap ended??
                if (mAccumulatedDistance > ApplConfig.getLapDistance()) {
                    // Stopping needs lap-count stop mode and a positive lap limit that Protocol's
                    // lap number has reached. A limit of zero turns this off, so laps keep being
                    // counted.
                    if ((ApplConfig.getStopMode() == ApplConfig.STOP_MODE_LAPS_ELAPSED)
                            && ApplConfig.getStopLaps() > 0
                            && ApplConfig.getStopLaps() <= Protocol.getLap()) {
                        if (ApplConfig.DEBUG) {
                            System.out.println("DistanceListener: STOP");
                        }
                        mListener.doStop();
                    } else {

                        // Subtracting instead of zeroing carries the overshoot into the next lap:
                        // with a lap distance of 400 and a total of 405, the next lap starts at 5.
                        // The check above is strict, so a total of exactly 400 waits for the next
                        // update.
                        mAccumulatedDistance -= ApplConfig.getLapDistance();

                        if (mListener != null) {
                            if (ApplConfig.DEBUG) {
                                System.out.println("DistanceListener: LAP");
                            }
                            mListener.doLap();
                        }
                    }
                }
            }
        } else {
            // A paused session keeps its total; only a session that is not started resets it.
            if (ApplConfig.getLapMode() == ApplConfig.LAP_MODE_DISTANCE
                    && !Protocol.isStarted()) {
                mAccumulatedDistance = 0;
            }
        }

    }

    @Override
    public Collection<Integer> getDataTypes() {

        return Arrays.asList(
                new Integer[] {
                        DataBean.TYPE_COMPOSITE, DataBean.TYPE_MOTION
                });
    }

    @Override
    public int getOrder() {
        return 4;
    }
}
