/*
 * Inflates an album row and, on each bind, writes the album's id into its one text view.
 */
package cn.jiguang.junion.videodetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.jiguang.junion.R;
import cn.jiguang.junion.adapter.ItemViewHolder;
import cn.jiguang.junion.data.entity.AlbumEntity;

/** An album's row in the related list. */
public class AlbumItemHolder extends ItemViewHolder<AlbumEntity> {

    private final TextView name;

    public AlbumItemHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.jg_item_album, parent, false));
        name = itemView.findViewById(R.id.jg_album_name);
    }

    @Override
    public void bind(AlbumEntity data, List<AlbumEntity> items) {
        // The album id is the row's only text; bind's items argument goes unused.
        name.setText(data.getAlbum_id());
    }
}
