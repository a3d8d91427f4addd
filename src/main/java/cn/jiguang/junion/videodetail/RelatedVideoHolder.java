/*
 * Inflates a related-video row. On bind it sets the title and passes the cover view, the image
 * address and a placeholder drawable to ImageLoader.
 */
package cn.jiguang.junion.videodetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.jiguang.junion.R;
import cn.jiguang.junion.adapter.ItemViewHolder;
import cn.jiguang.junion.data.entity.MediaInfo;
import cn.jiguang.junion.image.ImageLoader;

/** A related video's row: its cover and title. */
public class RelatedVideoHolder extends ItemViewHolder<MediaInfo> {

    private final ImageView cover;
    private final TextView title;

    public RelatedVideoHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.jg_item_related_video, parent, false));
        cover = itemView.findViewById(R.id.jg_related_cover);
        title = itemView.findViewById(R.id.jg_related_title);
    }

    @Override
    public void bind(MediaInfo data, List<MediaInfo> items) {
        title.setText(data.getTitle());
        ImageLoader.load(cover, data.getImage(), R.drawable.jg_ui_bg_video_place_holder);
    }

    /**
     * Exposes the data field inherited from ItemViewHolder, so code holding only this holder, such
     * as a click handler, can reach its video.
     */
    public MediaInfo getMediaInfo() {
        return data;
    }
}
