package cn.jiguang.junion.videodetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.jiguang.junion.R;
import cn.jiguang.junion.adapter.ItemViewHolder;
import cn.jiguang.junion.data.entity.MediaInfo;
import cn.jiguang.junion.data.entity.Provider;

/**
 * The head of the related list: the current video (title, like) and its provider with the follow
 * button, between two containers the page may fill. Its content comes from the setters, not from
 * bind. The like and follow buttons go to the item click listener; follow shows once the provider
 * is known.
 */
public class RelatedSectionHolder extends ItemViewHolder<Object> {

    private final TextView title;
    private final TextView like;
    private final TextView provider;
    private final TextView follow;
    private ItemClickListener itemClickListener;

    public RelatedSectionHolder(Context context, RecyclerView parent) {
        super(LayoutInflater.from(context).inflate(R.layout.jg_item_related_section, parent, false));
        title = itemView.findViewById(R.id.jg_section_title);
        like = itemView.findViewById(R.id.jg_section_like);
        provider = itemView.findViewById(R.id.jg_section_provider);
        follow = itemView.findViewById(R.id.jg_section_follow);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v, position);
                }
            }
        };
        like.setOnClickListener(click);
        follow.setOnClickListener(click);
    }

    @Override
    public void bind(Object data, List<Object> items) {
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setRelatedVideo(MediaInfo mediaInfo) {
        title.setText(mediaInfo.getTitle());
        like.setSelected(mediaInfo.getIsLike() == 1);
        like.setText(mediaInfo.getIsLike() == 1 ? R.string.jg_video_liked : R.string.jg_video_like);
    }

    public void setProvider(Provider provider) {
        if (provider == null) {
            return;
        }
        this.provider.setText(provider.getId());
        follow.setVisibility(View.VISIBLE);
        follow.setSelected(provider.isFollowd());
        follow.setText(provider.isFollowd() ? R.string.jg_video_followed : R.string.jg_video_follow);
    }

    public ViewGroup getHeaderContainer() {
        return itemView.findViewById(R.id.jg_section_header);
    }

    public ViewGroup getFooterContainer() {
        return itemView.findViewById(R.id.jg_section_footer);
    }
}
