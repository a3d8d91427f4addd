package cn.jiguang.junion.jgad.entity;

import java.util.List;

import cn.jiguang.junion.jgad.request.AdRequestBody;

/**
 * One ad as the ad API answers it (pid, source alli, materials, extra data), plus what the engine
 * adds on the way: the request it answers, the fallback ad tried for it, the size asked of a
 * third-party SDK and the touch and size figures its reports carry.
 */
public class JGAdEntity {
    private String pid;
    private int alli;
    private List<Material> materials;
    private ExtraData extraData;
    private int likeCount;
    private boolean like;
    private transient AdBottom adBottom;
    private transient AdRequestBody adRequestBody = new AdRequestBody();
    private transient AdReportParams adReportParams = new AdReportParams();
    private transient int expectWidth;
    private transient int expectHeight;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getAlli() {
        return alli;
    }

    public void setAlli(int alli) {
        this.alli = alli;
    }

    public List<Material> getMaterials() {
        return materials;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public AdBottom getAdBottom() {
        return adBottom;
    }

    public void setAdBottom(AdBottom adBottom) {
        this.adBottom = adBottom;
    }

    public AdRequestBody getAdRequestBody() {
        return adRequestBody;
    }

    public void setAdRequestBody(AdRequestBody adRequestBody) {
        this.adRequestBody = adRequestBody;
    }

    public AdReportParams getAdReportParams() {
        return adReportParams;
    }

    public void setExpectWidth(int expectWidth) {
        this.expectWidth = expectWidth;
    }

    public void setExpectHeight(int expectHeight) {
        this.expectHeight = expectHeight;
    }

    /** One creative: an image, a video, or both, and where a tap leads. */
    public static class Material {
        private String imgUrl;
        private String videoUrl;
        private String clickUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getClickUrl() {
            return clickUrl;
        }
    }

    public static class ExtraData {
        private Conf conf;
        private Report report;

        public Conf getConf() {
            return conf;
        }

        public Report getReport() {
            return report;
        }
    }

    /** Play settings in seconds: the ad's total time, and the wait before it may be closed. */
    public static class Conf {
        private int video_total;
        private int front_skip;

        public int getVideo_total() {
            return video_total;
        }

        public int getFront_skip() {
            return front_skip;
        }
    }

    /** The server's data for event reports, sent back with each report of this ad. */
    public static class Report {
        private String ext;

        public String getExt() {
            return ext;
        }
    }

    /** Touch points (px), times (ms) and sizes (px) an event report carries. */
    public static class AdReportParams {
        public float dScreenX;
        public float dScreenY;
        public float dViewX;
        public float dViewY;
        public float uScreenX;
        public float uScreenY;
        public float uViewX;
        public float uViewY;
        public long downTime;
        public long upTime;
        public int with;
        public int height;
        public int reqWith;
        public int reqHeight;
        public long timeStamp;
    }
}
