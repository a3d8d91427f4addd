/*
 * Callbacks a video page implements: two for the video's detail and its failure, four for the
 * related list's states, and two for the provider's follow state.
 */
package cn.jiguang.junion.ui.video;

import java.util.List;

import cn.jiguang.junion.data.entity.MediaInfo;
import cn.jiguang.junion.data.entity.Provider;

/**
 * What VideoPresenter tells the video page (JGVideoFragment) to show.
 */
interface VideoContract {

    void showDetail(MediaInfo mediaInfo);

    void showDetailError(String detail);

    void showRelated(List relatedList);

    void showRelatedDone();

    void showRelatedEmpty();

    void showRelatedError(String detail);

    void showFollow(Provider provider);

    void onFollowSuccess(Provider provider);
}
