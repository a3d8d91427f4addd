/*
 * Fills in the AdContainer's touch fields from the touches dispatched to it, and the getters only
 * read them back. Width and height are the view's laid-out size.
 */
package cn.jiguang.junion.jgad.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that holds an ad, recording the last press and release that reach it.
 */
public class AdRelativeLayout extends RelativeLayout implements AdContainer {
    /**
     * All zero until the first touch; each new press or release overwrites the one before.
     */
    private float dScreenX, dScreenY, dViewX, dViewY;
    private float uScreenX, uScreenY, uViewX, uViewY;
    private long downTime, upTime;

    public AdRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before the event is dispatched to children, so a press is kept even when a
        // child view consumes it. getActionMasked drops the pointer bits, and extra fingers
        // (ACTION_POINTER_DOWN/UP) are not recorded.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dScreenX = ev.getRawX();
            dScreenY = ev.getRawY();
            dViewX = ev.getX();
            dViewY = ev.getY();
            // Wall-clock millis, not the event's uptime, so up minus down gives how long the press
            // lasted.
            downTime = System.currentTimeMillis();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            uScreenX = ev.getRawX();
            uScreenY = ev.getRawY();
            uViewX = ev.getX();
            uViewY = ev.getY();
            upTime = System.currentTimeMillis();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public float getDScreenX() {
        return dScreenX;
    }

    @Override
    public float getDScreenY() {
        return dScreenY;
    }

    @Override
    public float getDViewX() {
        return dViewX;
    }

    @Override
    public float getDViewY() {
        return dViewY;
    }

    @Override
    public float getUScreenX() {
        return uScreenX;
    }

    @Override
    public float getUScreenY() {
        return uScreenY;
    }

    @Override
    public float getUViewX() {
        return uViewX;
    }

    @Override
    public float getUViewY() {
        return uViewY;
    }

    @Override
    public long getDownTime() {
        return downTime;
    }

    @Override
    public long getUpTime() {
        return upTime;
    }

    /**
     * Zero before the first layout.
     */
    @Override
    public int getAdWidth() {
        return getWidth();
    }

    @Override
    public int getAdHeight() {
        return getHeight();
    }
}
