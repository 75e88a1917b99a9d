package somo.common.data;

import somo.common.Protocol;

/**
 * Time that passed since the last update, sent by TimerData when no other data arrives.
 */
public class TimeData implements DataBean {

    private long time;

    @Override
    public int getType() {
        return TYPE_TIME;
    }

    @Override
    public boolean merge(final ApplicationData data) {
        Protocol.setTime(time);
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public void setTime(final long time) {
        this.time = time;
    }
}
