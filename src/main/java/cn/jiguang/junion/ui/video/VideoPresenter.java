/*
 * Holds the video page's current item and related list and runs its requests through
 * MediaListRepository: detail, like state, related videos, follow state, and changes to like and
 * follow. The item comes from the arguments and is replaced through setMediaInfo. Detail and like
 * replies are applied only while their item still equals the current one. Like and follow requests
 * need a logged-in user; logged out, follow state comes from FollowCache. Results go to the
 * VideoContract view.
 */
package cn.jiguang.junion.ui.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.jiguang.junion.R;
import cn.jiguang.junion.common.net.BaseEntity;
import cn.jiguang.junion.common.ui.mvp.BasePresenter;
import cn.jiguang.junion.common.util.AppContext;
import cn.jiguang.junion.common.util.DensityUtil;
import cn.jiguang.junion.common.util.FollowCache;
import cn.jiguang.junion.data.entity.CpIsFollowEntity;
import cn.jiguang.junion.data.entity.MediaDetail;
import cn.jiguang.junion.data.entity.MediaInfo;
import cn.jiguang.junion.data.entity.MediaList;
import cn.jiguang.junion.data.entity.Provider;
import cn.jiguang.junion.data.entity.UgcIsLike;
import cn.jiguang.junion.data.net.MediaListCallback;
import cn.jiguang.junion.data.user.JGUser;
import cn.jiguang.junion.jgad.AdConfigManager;
import cn.jiguang.junion.jgad.constant.JGAdConstants;
import cn.jiguang.junion.jgad.entity.AdPageConfig;
import cn.jiguang.junion.repository.MediaListRepository;

import java.util.ArrayList;
import java.util.List;

public class VideoPresenter extends BasePresenter<VideoContract> {

    private MediaInfo mediaInfo;
    /**
     * Handed to the fragment's adapter through getRelatedList. loadRelated refills this same list
     * object in place.
     */
    private List relatedList = new ArrayList<>();

    /**
     * True while a logged-in follow change is waiting for its reply; see toggleFollow.
     */
    boolean followInProgress = false;

    /** The page's item comes in the fragment's arguments under "data". */
    @Override
    public void onCreate(Bundle arguments) {
        if (arguments != null) {
            setMediaInfo((MediaInfo) arguments.getSerializable("data"));
        }
    }

    @Override
    public void onViewCreated() {
        // Both loads use the item from onCreate; with a null item neither sends a request.
        refreshDetail();
        refreshRelated();
    }

    void refreshDetail() {
        if (mediaInfo != null) {
            loadDetail(mediaInfo);
            // Like and detail run side by side, and each reply calls showDetail, so one refresh
            // can show the detail twice.
            checkLiked(mediaInfo);
        }
    }

    void refreshRelated() {
        loadRelated(mediaInfo);
    }

    boolean hasAlbum() {
        return mediaInfo != null && mediaInfo.getAlbumInfo() != null;
    }

    /** The player's ad: the first ad id of the pre-roll page in the ad page config, if it has come. */
    String getAdCode() {
        AdPageConfig config = AdConfigManager.getInstance().getPageConfig(JGAdConstants.AdName.PRE_ROLL.value);
        // Null when the config has not arrived or lists no ids; with several ids, the first one is
        // used.
        return config == null || config.getIdConfigs().isEmpty() ? null : config.getIdConfigs().get(0).getMtid();
    }

    /** The ad covers the player: the screen's width, in dp. */
    int getAdWidth() {
        return DensityUtil.px2dip(AppContext.getContext(), DensityUtil.getScreenWidth(AppContext.getContext()));
    }

    /** The player's height, 16:9 to its width, in dp. */
    int getAdHeight() {
        // Example: a width of 360 gives 9 * 360 / 16 = 202 (202.5, truncated by integer division).
        return 9 * getAdWidth() / 16;
    }

    /**
     * The related list head's buttons: follow toggles following the provider; like flips the
     * video's like, shows it and sends it.
     */
    void onRelatedClick(View clicked, int index) {
        if (clicked.getId() == R.id.jg_section_follow) {
            toggleFollow();
        } else if (clicked.getId() == R.id.jg_section_like && mediaInfo != null) {
            // Only 1 counts as liked, so 0 or any other value flips to 1.
            mediaInfo.setIsLike(mediaInfo.getIsLike() == 1 ? 0 : 1);
            // The new state shows before it is sent, and likeVideo's callbacks change nothing.
            // Logged out, the flip stays local.
            view.showDetail(mediaInfo);
            likeVideo(mediaInfo);
        }
    }

    void setMediaInfo(MediaInfo mediaInfo) {
        // Only stores the item. Callers run refreshDetail and refreshRelated themselves, as the
        // fragment's setMediaInfo does.
        this.mediaInfo = mediaInfo;
    }

    MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    List getRelatedList() {
        // A null list is rebuilt, so callers always get a list.
        if (relatedList == null) {
            relatedList = new ArrayList<>();
        }

        return relatedList;
    }

    /**
     * Fetch media detail
     */
    void loadDetail(MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return;
        }
        MediaListRepository.getDetail(mediaInfo.getVideo_id(), new MediaListCallback<MediaDetail>() {
            @Override
            public void onSuccess(MediaDetail mediaDetail) {
                // Copies the detail fields onto the current item, shows it, then checks follow
                // status for the provider that came back. A reply for an item the user has
                // already left is dropped.
                if (!mediaInfo.equals(VideoPresenter.this.mediaInfo)) {
                    return;
                }
                // Fields are copied onto the current item rather than replacing it, so anything
                // holding that object sees them.
                VideoPresenter.this.mediaInfo.setProvider(mediaDetail.getProvider());
                VideoPresenter.this.mediaInfo.setTitle(mediaDetail.getTitle());
                VideoPresenter.this.mediaInfo.setImage(mediaDetail.getImage());
                VideoPresenter.this.mediaInfo.setCreate_time(mediaDetail.getCreate_time());
                VideoPresenter.this.mediaInfo.setShare_url(mediaDetail.getShare_url());
                view.showDetail(VideoPresenter.this.mediaInfo);
                // Follow state is checked only after the detail, because the provider comes from
                // it.
                checkFollow(VideoPresenter.this.mediaInfo.getProvider());
            }

            @Override
            public void onError(int code, String message, String detail) {
                // The same equality check keeps an error meant for a previous item off the page.
                if (mediaInfo.equals(VideoPresenter.this.mediaInfo)) {
                    view.showDetailError(detail);
                }
            }
        });
    }

    /**
     * 拉取相关推荐
     */
    void loadRelated(MediaInfo info) {
        if (info == null) {
            return;
        }

        MediaListRepository.getRelated(info.getVideo_id(), new MediaListCallback<MediaList>() {
            @Override
            public void onSuccess(MediaList mediaList) {
                if (mediaList != null && mediaList.getData() != null && !mediaList.getData().isEmpty()) {
                    // The list is cleared only when a non-empty reply arrives, so an empty or
                    // failed reply keeps the previous items.
                    if (!relatedList.isEmpty()) {
                        relatedList.clear();
                    }
                    relatedList.addAll(mediaList.getData());
                    view.showRelated(relatedList);
                    view.showRelatedDone();
                } else {
                    view.showRelatedEmpty();
                }
            }

            @Override
            public void onError(int code, String message, String detail) {
                view.showRelatedError(detail);
            }
        });
    }

    void likeVideo(final MediaInfo mediaInfo) {

        if (JGUser.getInstance().isLogin()) {
            MediaListRepository.likeVideo(mediaInfo.getVideo_id(), mediaInfo.getIsLike(), JGUser.getInstance().getUserHash(), new MediaListCallback<BaseEntity>() {
                @Override
                public void onSuccess(BaseEntity baseEntity) {

                }

                @Override
                public void onError(int code, String message, String detail) {

                }
            });
        }
    }

    void checkLiked(final MediaInfo mediaInfo) {

        if (!JGUser.getInstance().isLogin()) {
            return;
        }
        MediaListRepository.getLikeStatus(mediaInfo.getVideo_id(), JGUser.getInstance().getUserHash(), new MediaListCallback<UgcIsLike>() {
            @Override
            public void onSuccess(UgcIsLike ugcIsLike) {
                // A reply with no video entries changes nothing; otherwise the first entry's
                // islike is used.
                if (ugcIsLike.getData().video.isEmpty()) {
                    return;
                }
                if (mediaInfo.equals(VideoPresenter.this.mediaInfo)) {
                    mediaInfo.setIsLike(ugcIsLike.getData().video.get(0).islike);
                    view.showDetail(mediaInfo);
                }
            }

            @Override
            public void onError(int code, String message, String detail) {

            }
        });
    }

    void checkFollow(final Provider provider) {
        if (provider == null || TextUtils.isEmpty(provider.getId())) {
            return;
        }
        if (!JGUser.getInstance().isLogin()) {
            provider.setFollowd(FollowCache.getInstance().isFollowed(provider.getId()));
            view.showFollow(provider);
        } else {
            MediaListRepository.getFollowStatus(provider.getId(), JGUser.getInstance().getUserHash(),
                    new MediaListCallback<CpIsFollowEntity>() {
                        @Override
                        public void onSuccess(CpIsFollowEntity cpIsFollowEntity) {
                            // A reply that is not ok, or that has an empty cp list, leaves
                            // provider and view alone. islike 1 means followed.
                            if (!cpIsFollowEntity.isOk()) {
                                return;
                            }
                            if (cpIsFollowEntity.getData().cp.size() > 0) {
                                provider.setFollowd(cpIsFollowEntity.getData().cp.get(0).islike == 1);
                                view.showFollow(provider);
                            }
                        }

                        @Override
                        public void onError(int code, String message, String detail) {

                        }
                    });
        }
    }

    /**
     * Optimistic toggle. The flag, the view and the local cache all change before the request is
     * sent. The server receives the previous state: a followed provider sends 1 and is shown as
     * unfollowed. followInProgress blocks repeated taps until the request returns, whether it
     * succeeds or fails; logged out no request is sent, so nothing blocks. A failed request undoes
     * the toggle in the view and the cache. Until the detail has brought the provider, a tap does nothing.
     */
    void toggleFollow() {
        if (mediaInfo == null || mediaInfo.getProvider() == null || TextUtils.isEmpty(mediaInfo.getProvider().getId())) {
            return;
        }
        if (followInProgress) {
            return;
        }
        followInProgress = JGUser.getInstance().isLogin();
        final Provider provider = mediaInfo.getProvider();
        // Captured before the flip, so the request and any rollback both use the state from before
        // the tap.
        final int isFollowed = provider.isFollowd() ? 1 : 0;
        provider.setFollowd(!provider.isFollowd());
        view.showFollow(provider);
        // The cache is written whether or not the user is logged in. Logged out, it is the only
        // record of the change and is what checkFollow reads later.
        FollowCache.getInstance().saveFollow(provider.getId(), provider);

        if (JGUser.getInstance().isLogin()) {
            MediaListRepository.setFollowStatus(provider.getId(), isFollowed, JGUser.getInstance().getUserHash(), new MediaListCallback<BaseEntity>() {
                @Override
                public void onSuccess(BaseEntity baseEntity) {
                    followInProgress = false;
                    // Success changes no state; it only passes the already toggled provider to
                    // onFollowSuccess.
                    view.onFollowSuccess(provider);
                }

                @Override
                public void onError(int code, String message, String detail) {
                    followInProgress = false;
                    // Rollback rebuilds the flag from the captured pre-tap state, then shows and
                    // caches it again.
                    provider.setFollowd(isFollowed == 1);
                    view.showFollow(provider);
                    FollowCache.getInstance().saveFollow(provider.getId(), provider);
                }
            });
        }

    }
}
