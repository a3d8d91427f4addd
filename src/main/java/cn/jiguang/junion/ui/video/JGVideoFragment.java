/*
 * Shows one video's detail page: a 16:9 player on top and, below it, a list that joins a section
 * header, an optional album header, album items, related videos and a no-data footer. It is the
 * view side of VideoPresenter, whose callbacks drive the cover, provider, ad and playback. A tap
 * on a related video makes that video the page's item and reloads everything. Playback runs only
 * while the fragment is shown: showing it plays if the player holds another item, and hiding it
 * pauses. Back leaves full screen first, then closes the album pop-up.
 */
package cn.jiguang.junion.ui.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.junion.R;
import cn.jiguang.junion.adapter.AttachListener;
import cn.jiguang.junion.adapter.ConcatAdapter;
import cn.jiguang.junion.adapter.ItemViewHolder;
import cn.jiguang.junion.adapter.MultiTypeAdapter;
import cn.jiguang.junion.adapter.ViewHolderFactory;
import cn.jiguang.junion.common.ui.mvp.JGBaseFragment;
import cn.jiguang.junion.common.util.DensityUtil;
import cn.jiguang.junion.common.util.FragmentUtils;
import cn.jiguang.junion.common.util.Logger;
import cn.jiguang.junion.data.entity.AlbumEntity;
import cn.jiguang.junion.data.entity.MediaInfo;
import cn.jiguang.junion.data.entity.Provider;
import cn.jiguang.junion.image.ImageLoader;
import cn.jiguang.junion.jgad.view.AdBannerView;
import cn.jiguang.junion.listener.ItemBindListener;
import cn.jiguang.junion.ag.PlayerEngine;
import cn.jiguang.junion.player.ylplayer.ui.FeedPlayerUi;
import cn.jiguang.junion.reprotlib.ReportManager;
import cn.jiguang.junion.reprotlib.body.UserEvent;
import cn.jiguang.junion.ui.album.AlbumPopFragment;
import cn.jiguang.junion.ui.configs.FeedConfig;
import cn.jiguang.junion.ui.feed.LoadingFooterHolder;
import cn.jiguang.junion.uibase.ui.widget.LoadingView;
import cn.jiguang.junion.videodetail.AlbumHeaderHolder;
import cn.jiguang.junion.videodetail.AlbumItemHolder;
import cn.jiguang.junion.videodetail.ItemClickListener;
import cn.jiguang.junion.videodetail.MediaInfoReceiver;
import cn.jiguang.junion.videodetail.RelatedSectionHolder;
import cn.jiguang.junion.videodetail.RelatedVideoHolder;

import java.util.List;

public final class JGVideoFragment extends JGBaseFragment<VideoPresenter> implements MediaInfoReceiver, VideoContract {

    RelativeLayout rootLayout;
    private RecyclerView relatedRecycler;
    private ImageView coverImage;
    private FrameLayout playerLayout;
    private LoadingView loadingView;
    private PlayerEngine videoPlayer;
    private FrameLayout adContainer;
    private AdBannerView adView;// 播放器广告

    /**
     * Given the presenter's related list once, in initRelatedList. The showRelated callbacks only
     * call notifyDataChanged and never hand it new items.
     */
    private ConcatAdapter relatedAdapter;
    /**
     * Created in initRelatedList and returned as the list's first header. It shows the provider
     * and the current video, and the header and footer container getters read from it.
     */
    private RelatedSectionHolder relatedHolder;
    private AlbumHeaderHolder albumHeader;

    /**
     * Created on the first album tap and only shown again after that.
     */
    private AlbumPopFragment albumFragment;

    public static JGVideoFragment newInstance() {
        return new JGVideoFragment();
    }

    @Override
    protected VideoPresenter createPresenter() {
        return new VideoPresenter();
    }

    /**
     * The detail (or the like state) arrived: cover, provider and the current video in the list's
     * head, the player's ad, and play unless this item is already the player's.
     */
    @Override
    public void showDetail(MediaInfo mediaInfo) {
        loadCoverImage(mediaInfo);
        showProvider(mediaInfo.getProvider());
        showRelatedVideo(mediaInfo);
        bindAd();
        // Skipping play when the player already holds this item keeps the like check and the like
        // tap, which both call showDetail, from restarting playback.
        if (!videoPlayer.isCurrent(mediaInfo)) {
            playMedia(mediaInfo);
        }
        // Hides the loading view and redraws the whole list, header included, so the new provider
        // and video appear.
        releaseViews();
    }

    @Override
    public void showDetailError(String detail) {
        showLoadingState(LoadingView.Type.ERROR);
    }

    @Override
    public void showRelated(List relatedList) {
        relatedAdapter.notifyDataChanged();
    }

    /** The list is one page: its footer already reads that nothing more comes. */
    @Override
    public void showRelatedDone() {
    }

    /** The previous items stay; with none, the head and the no-data footer show. The detail owns the loading view. */
    @Override
    public void showRelatedEmpty() {
        relatedAdapter.notifyDataChanged();
    }

    @Override
    public void showRelatedError(String detail) {
        // A failed reply keeps whatever items the list already has; only a redraw happens.
        relatedAdapter.notifyDataChanged();
    }

    @Override
    public void showFollow(Provider provider) {
        showProvider(provider);
    }

    @Override
    public void onFollowSuccess(Provider provider) {
        showProvider(provider);
    }

    @Override
    public void setMediaInfo(MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return;
        }
        // The new item is stored before both refreshes, so loadDetail can match its reply against
        // it and drop a late reply meant for the previous item.
        presenter.setMediaInfo(mediaInfo);
        presenter.refreshDetail();
        presenter.refreshRelated();

        // Playback begins now with whatever fields the item already carries, without waiting for
        // the detail.
        playMedia(presenter.getMediaInfo());

    }

    void showRelatedVideo(MediaInfo mediaInfo) {
        if (relatedHolder != null) {
            relatedHolder.setRelatedVideo(mediaInfo);
        }
    }

    @Override
    protected void onShow(boolean isShow) {
        super.onShow(isShow);
        if (videoPlayer != null && presenter.getMediaInfo() != null) {
            if (isShow) {
                if (!videoPlayer.isCurrent(presenter.getMediaInfo())) {
                    // Posting defers play to the player layout's message queue instead of running
                    // it inside the show callback.
                    playerLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            playMedia(presenter.getMediaInfo());
                        }
                    });
                }
            } else {
                videoPlayer.pauseIfCurrent(presenter.getMediaInfo());
            }
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.jg_fragment_video_new, null);
    }

    @Override
    public void initView(View view) {
        rootLayout = view.findViewById(R.id.root_layout);
        relatedRecycler = view.findViewById(R.id.ui_recycler_relation);
        coverImage = view.findViewById(R.id.iv_media_cover);
        playerLayout = view.findViewById(R.id.player_layout);
        view.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        // Example: a screen 1080 px wide gives a 1080 by 607 px player (9 * 1080 / 16 = 607.5,
        // truncated by integer division).
        int width = DensityUtil.getScreenWidth(rootLayout.getContext());
        int height = 9 * width / 16;
        ViewGroup.LayoutParams layoutParams = playerLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        playerLayout.setLayoutParams(layoutParams);
        loadingView = view.findViewById(R.id.ui_loading);
        adContainer = view.findViewById(R.id.ad_banner_container);
        adView = new AdBannerView();
        // getOrCreate is handed the layout, 1 and a page key. Looping is turned off, and the feed
        // controller carries the ad banner as a child. onDestroyView releases this engine.
        videoPlayer = PlayerEngine.getOrCreate(playerLayout, 1, "PAGE_DETAIL").
                setLooping(false).
                setController(new FeedPlayerUi().setTitlePadding(28).setChildUi(adView));

        loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // Retry reloads only the detail and like state; the related list is not fetched
                // again.
                presenter.refreshDetail();
            }
        });

        initRelatedList();
    }

    void bindAd() {
        adView.setAdCode(presenter.getAdCode());
        adView.setAdHeight(presenter.getAdHeight());
        adView.setAdWidth(presenter.getAdWidth());
    }

    private void initRelatedList() {
        relatedRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        relatedRecycler.setHasFixedSize(true);

        // The concatenated adapter puts album items first and related videos after them.
        MultiTypeAdapter<AlbumEntity> albumAdapter = new MultiTypeAdapter<AlbumEntity>().setItemFactory(new ViewHolderFactory<AlbumEntity>() {
            @Override
            public ItemViewHolder<AlbumEntity> create(Context context, ViewGroup viewGroup, int viewType) {
                return new AlbumItemHolder(context, viewGroup);
            }
        });

        MultiTypeAdapter<MediaInfo> relatedVideoAdapter = new MultiTypeAdapter<MediaInfo>()
                .setItemFactory(new ViewHolderFactory<MediaInfo>() {
                    @Override
                    public ItemViewHolder<MediaInfo> create(Context context, ViewGroup viewGroup, int viewType) {
                        return new RelatedVideoHolder(context, viewGroup);
                    }
                })
                .setItemBindListener(new ItemBindListener<MediaInfo>() {
                    @Override
                    public void onItemClick(View view, int index, MediaInfo data) {
                        // The tapped video becomes the page's item: detail, like state and related
                        // list reload, and the list scrolls back to its top.
                        setMediaInfo(data);
                        scrollToTop();
                        if (FeedConfig.getInstance().getOnRelateVideoListener() != null && data != null) {
                            FeedConfig.getInstance().getOnRelateVideoListener().onRelateClick(data.getVideo_id());
                        }
                    }
                })
                .setAttachListener(new AttachListener<RelatedVideoHolder>() {
                    @Override
                    public void onAttached(RelatedVideoHolder holder) {
                        // Holders without an item report nothing; the others report the item with
                        // the holder's position.
                        if (holder.getMediaInfo() != null) {
                            ReportManager.getInstance().reportRelatedExpose
                                    (holder.getMediaInfo(), holder.getPosition());
                        }
                    }

                    @Override
                    public void onDetached(RelatedVideoHolder holder) {

                    }
                });

        relatedHolder = new RelatedSectionHolder(getContext(), relatedRecycler);

        relatedAdapter = new ConcatAdapter().addAdapters(new MultiTypeAdapter[]{albumAdapter, relatedVideoAdapter}).setHeaderFactory(new ViewHolderFactory<Object>() {
            @Override
            public ItemViewHolder<Object> create(Context context, ViewGroup viewGroup, int viewType) {
                // The factory returns the same relatedHolder each time it runs and sets its click
                // listener again, so the list has only one section header.
                relatedHolder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int index) {
                        presenter.onRelatedClick(view, index);
                    }
                });
                return relatedHolder;
            }
        });

        // 添加专辑卡片
        if (presenter.hasAlbum()) {
            // hasAlbum is read once, when the view is created, from the item in the arguments. A
            // later item from setMediaInfo neither adds nor removes the album header.
            relatedAdapter.addHeaderFactory(new ViewHolderFactory<Object>() {
                @Override
                public ItemViewHolder<Object> create(Context context, ViewGroup viewGroup, int viewType) {
                    albumHeader = new AlbumHeaderHolder(context, viewGroup);
                    albumHeader.setItemClickListener(new ItemClickListener() {
                        @Override
                        public void onClick(View view, int index) {
                            showAlbum();
                        }
                    });
                    return albumHeader;
                }
            });
        }

        relatedAdapter.setFooterFactory(new ViewHolderFactory<Object>() {
            @Override
            public ItemViewHolder<Object> create(Context context, ViewGroup viewGroup, int viewType) {
                LoadingFooterHolder footerHolder = new LoadingFooterHolder(context, viewGroup);
                // The footer is created in its no-data style, and nothing here changes it.
                footerHolder.setStyle(LoadingFooterHolder.Style.NO_DATA);
                return footerHolder;
            }
        });

        relatedAdapter.setItems(presenter.getRelatedList());

        relatedRecycler.setAdapter(relatedAdapter);
    }

    private void scrollToTop() {
        if (relatedRecycler != null) {
            // While RecyclerView is computing a layout, the scroll is posted to run after that
            // pass; otherwise it happens at once.
            if (relatedRecycler.isComputingLayout()) {
                relatedRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        relatedRecycler.scrollToPosition(0);
                    }
                });
            } else {
                relatedRecycler.scrollToPosition(0);
            }
        }
    }

    void playMedia(MediaInfo info) {
        // Any play request, including those from showDetail and setMediaInfo, is dropped while the
        // fragment is hidden; onShow plays the item once the page shows again.
        if (!isShow() || videoPlayer == null) {
            Logger.debug("VIDEO_DETAIL", "当前状态：" + isShow());
            return;
        }
        // An item without a video id stops playback, so the previous video does not keep playing.
        if (info != null && !TextUtils.isEmpty(info.getVideo_id())) {
            videoPlayer.play(info, playerLayout, R.id.iv_media_cover);
        } else {
            videoPlayer.stop();
        }
    }

    void releaseViews() {
        if (loadingView != null) {
            loadingView.hide();
        }
        if (relatedAdapter != null) {
            relatedAdapter.notifyDataChanged();
        }
    }

    void showProvider(Provider provider) {
        if (relatedHolder != null) {
            relatedHolder.setProvider(provider);
        }
    }

    private void showAlbum() {
        MediaInfo mediaInfo = presenter.getMediaInfo();

        if (mediaInfo != null && mediaInfo.getAlbumInfo() != null) {
            // The pop-up is created once, with 1 and the current item, and added to the child
            // fragment manager. Later taps only show it again, so it keeps its first item even
            // after a related video replaces the page's item.
            if (albumFragment == null) {
                albumFragment = AlbumPopFragment.newInstance(1, mediaInfo);
                FragmentUtils.INSTANCE.with(getChildFragmentManager()).beginTransaction().add(R.id.album_frag_content, albumFragment);
            } else {
                FragmentUtils.INSTANCE.with(getChildFragmentManager()).beginTransaction().show(albumFragment);
            }
            // The click is reported only when the item has album info, and it carries the refer
            // page, album id and video id.
            ReportManager.getInstance().reportEvent(UserEvent.ALBUM_CLICK, mediaInfo.getReferpage(), mediaInfo.getAlbumInfo().getAlbum_id(), mediaInfo.getVideo_id());
        }
    }

    @Keep
    public void pausePlayer() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Keep
    public void resumePlayer() {
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    @Override
    public boolean onBackPressed() {
        // VideoActivity's back press is routed here first. Returning true tells it the press was
        // consumed.
        if (videoPlayer.exitFullScreen()) {
            return true;
        }

        if (albumFragment != null && albumFragment.isVisible()) {
            albumFragment.close();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The engine fetched in initView is released with the view; initView fetches one again if
        // the view is recreated.
        videoPlayer.release();
    }

    /**
     * Both container getters read relatedHolder, which is null until initView has run.
     */
    ViewGroup getHeaderContainer() {
        return relatedHolder.getHeaderContainer();
    }

    ViewGroup getFooterContainer() {
        return relatedHolder.getFooterContainer();
    }

    ViewGroup getAdContainer() {
        return adContainer;
    }

    void loadCoverImage(MediaInfo info) {
        if (info != null) {
            ImageLoader.load(coverImage, info.getImage(), R.drawable.jg_ui_bg_video_place_holder);
        }
    }

    ViewGroup getRootContainer() {
        return rootLayout;
    }

    void showLoadingState(LoadingView.Type type) {
        if (loadingView != null) {
            // Makes the loading view visible again before setting its type, which undoes the hide
            // done in releaseViews.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setType(type);
        }
    }
}
