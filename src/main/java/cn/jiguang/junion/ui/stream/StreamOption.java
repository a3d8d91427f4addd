package cn.jiguang.junion.ui.stream;

/**
 * How a media stream loads: refresh mode and data-obtain mode (4 paged, 5 cursor, else the whole
 * list), the page number asked for, and the channel.
 */
public class StreamOption {

    private int refreshMode = 2;
    private int dataObtainMode = 3;
    private int num = 1;
    private long channel_id;

    public int getRefreshMode() {
        return refreshMode;
    }

    public StreamOption setRefreshMode(int refreshMode) {
        this.refreshMode = refreshMode;
        return this;
    }

    public int getDataObtainMode() {
        return dataObtainMode;
    }

    public StreamOption setDataObtainMode(int dataObtainMode) {
        this.dataObtainMode = dataObtainMode;
        return this;
    }

    public int getNum() {
        return num;
    }

    public StreamOption setNum(int num) {
        this.num = num;
        return this;
    }

    public long getChannel_id() {
        return channel_id;
    }

    public StreamOption setChannel_id(long channel_id) {
        this.channel_id = channel_id;
        return this;
    }
}
