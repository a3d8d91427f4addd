package cn.jiguang.junion.videodetail;

import cn.jiguang.junion.data.entity.MediaInfo;

/** A page that can switch to another video in place. */
public interface MediaInfoReceiver {
    void setMediaInfo(MediaInfo mediaInfo);
}
