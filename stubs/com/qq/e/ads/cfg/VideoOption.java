/*
 * Stand-in for the com.qq.e ads SDK (a third-party ad service no registry serves): only what the
 * Gdt adapters call. It makes one ad from the ids it is given and fires the listener calls the
 * adapters' own calls imply; it renders nothing beyond plain views.
 */
package com.qq.e.ads.cfg;

/** The ad video's play options; the stand-in plays no real video, so they change nothing. */
public class VideoOption {

    public static class Builder {

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setEnableUserControl(boolean enable) {
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public Builder setNeedCoverImage(boolean need) {
            return this;
        }

        public Builder setEnableDetailPage(boolean enable) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
