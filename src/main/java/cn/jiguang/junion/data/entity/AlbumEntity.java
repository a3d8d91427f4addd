package cn.jiguang.junion.data.entity;

import java.io.Serializable;

/**
 * The album a video belongs to.
 */
public class AlbumEntity implements Serializable {

    private String album_id;

    public String getAlbum_id() {
        return album_id;
    }
}
