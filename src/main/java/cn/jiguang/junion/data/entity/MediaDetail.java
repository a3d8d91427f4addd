/*
 * Holds one video's detail answer as private fields that are read through getters only. There are
 * no setters, so nothing in this class changes a value after the fields are filled; the common
 * answer fields come from BaseEntity.
 */
package cn.jiguang.junion.data.entity;

import cn.jiguang.junion.common.net.BaseEntity;

/**
 * The detail answer for one video.
 */
public class MediaDetail extends BaseEntity {

    private String title;
    private String image;
    private String create_time;
    private String share_url;
    private Provider provider;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getShare_url() {
        return share_url;
    }

    public Provider getProvider() {
        return provider;
    }
}
