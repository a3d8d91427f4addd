package cn.jiguang.junion.jgad.view;

/**
 * A view that holds an ad and records the last press (d) and release (u) on it, on screen and in
 * the view, with their times, for the ad's reports.
 */
public interface AdContainer {

    float getDScreenX();

    float getDScreenY();

    float getDViewX();

    float getDViewY();

    float getUScreenX();

    float getUScreenY();

    float getUViewX();

    float getUViewY();

    long getDownTime();

    long getUpTime();

    int getAdWidth();

    int getAdHeight();
}
