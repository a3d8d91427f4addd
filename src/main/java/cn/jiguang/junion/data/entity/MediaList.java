/*
 * One page of videos; getData returns the list as held, null if unset.
 */
package cn.jiguang.junion.data.entity;

import cn.jiguang.junion.common.net.BaseEntity;

import java.util.List;

/**
 * A page of videos.
 */
public class MediaList extends BaseEntity {

    private List<MediaInfo> data;

    public List<MediaInfo> getData() {
        return data;
    }
}
