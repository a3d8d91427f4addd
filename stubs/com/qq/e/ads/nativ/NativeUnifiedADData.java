/*
 * Stand-in for the com.qq.e ads SDK (a third-party ad service no registry serves): only what the
 * Gdt adapters call. It makes one ad from the ids it is given and fires the listener calls the
 * adapters' own calls imply; it renders nothing beyond plain views.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

/**
 * One loaded native ad: exposed once its bound container is on screen, clicked through its views; its
 * video starts when bound and completes after its duration (in seconds) of play.
 */
public class NativeUnifiedADData {

    private final String title;
    private final int videoDuration;
    private NativeADEventListener eventListener;
    private NativeADMediaListener mediaListener;
    private boolean playing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            playing = false;
            mediaListener.onVideoCompleted();
        }
    };

    NativeUnifiedADData(String title, int videoDuration) {
        this.title = title;
        this.videoDuration = videoDuration;
    }

    public String getTitle() {
        return title;
    }

    /** The stand-in's ad text: its title, told as such. */
    public String getDesc() {
        return "about " + title;
    }

    /** The stand-in's ads have no icon. */
    public String getIconUrl() {
        return null;
    }

    public void preloadVideo(VideoPreloadListener listener) {
        listener.onVideoCached();
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    /** The stand-in's video has no sound. */
    public void setVideoMute(boolean mute) {
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventListener != null) {
                        eventListener.onADClicked();
                    }
                }
            });
        }
        // Exposed once the container is on screen.
        container.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onADExposed();
                }
            }
        });
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        mediaListener = listener;
        mediaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaListener.onVideoClicked();
            }
        });
        listener.onVideoInit();
        listener.onVideoLoading();
        listener.onVideoLoaded(videoDuration);
        listener.onVideoReady();
        startVideo();
    }

    public void startVideo() {
        playing = true;
        if (mediaListener != null) {
            handler.postDelayed(completion, videoDuration * 1000L);
            mediaListener.onVideoStart();
        }
    }

    public void pauseVideo() {
        if (playing && mediaListener != null) {
            playing = false;
            handler.removeCallbacks(completion);
            mediaListener.onVideoPause();
        }
    }

    /** Plays on; the stand-in then runs the whole duration again. */
    public void resumeVideo() {
        if (!playing && mediaListener != null) {
            playing = true;
            handler.postDelayed(completion, videoDuration * 1000L);
            mediaListener.onVideoResume();
        }
    }

    public void resume() {
    }

    public void destroy() {
        if (playing && mediaListener != null) {
            mediaListener.onVideoStop();
        }
        playing = false;
        handler.removeCallbacks(completion);
        mediaListener = null;
        eventListener = null;
    }
}
