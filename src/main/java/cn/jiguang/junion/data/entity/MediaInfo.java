/*
 * Carries one video of a list: its server fields, plus three public fields that the player updates
 * directly. Getters cover every server field. Some fields also have setters (id, title, image,
 * time, share link, like and provider), so a video's shown state can be changed in place. The
 * fields f_img, tags, referpage and album_info can only be read here.
 */
package cn.jiguang.junion.data.entity;

import java.io.Serializable;

/**
 * One video of a list. play, isPreLoading and retryNum are the player's state for it.
 */
public class MediaInfo implements Serializable {

    private String video_id;
    private String title;
    private String image;
    private String f_img;
    private String create_time;
    private String share_url;
    private String tags;
    private String referpage;
    private int isLike;
    private Provider provider;
    private AlbumEntity album_info;

    /**
     * These three have no accessors and are read and written straight on the object; play is null
     * and retryNum is 0 until something sets them.
     */
    public Play play;
    public boolean isPreLoading;
    public int retryNum;

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /** The feed cover, shown before the video starts. */
    public String getFImg() {
        return f_img;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getTags() {
        return tags;
    }

    public String getReferpage() {
        return referpage;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public Provider getProvider() {
        return provider;
    }

    /**
     * Replaces the whole account object; to change only the follow flag, call Provider.setFollowd
     * on the existing one.
     */
    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public AlbumEntity getAlbumInfo() {
        return album_info;
    }
}
