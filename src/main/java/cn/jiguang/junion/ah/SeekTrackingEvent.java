package cn.jiguang.junion.ah;

/**
 * Posted on the EventBus when the user starts (true) and stops (false) dragging a seek bar.
 */
public class SeekTrackingEvent {

    public final boolean tracking;

    public SeekTrackingEvent(boolean tracking) {
        this.tracking = tracking;
    }
}
