package cn.jiguang.junion.reprotlib.body.player;

/**
 * What one play is: the video, the play id and where it came from, and its progress; sent with
 * every play report.
 */
public class PlayData {

    public String videoId;
    public String playId;
    public String title;
    public String tags;
    public String referPage;
    public String realUri;
    public String cdnIp;
    public String logId;
    /** uptime ms when the play started and when its progress was last updated. */
    public long startTime;
    public long updateTime;
    /** Position and length in ms. */
    public long progress;
    public long duration;
    /** Times a looping play has reached its end. */
    public int loopCount;
}
