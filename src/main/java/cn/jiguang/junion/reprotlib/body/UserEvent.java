package cn.jiguang.junion.reprotlib.body;

/** The user actions reported through ReportManager.reportEvent. */
public final class UserEvent {

    /** The album card on the video page was tapped. */
    public static final String ALBUM_CLICK = "album_click";

    private UserEvent() {
    }
}
