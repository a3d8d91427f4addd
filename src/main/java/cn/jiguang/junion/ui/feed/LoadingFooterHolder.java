/*
 * A list footer whose single TextView is set from a Style's string resource. Binding does nothing,
 * so the text changes only through setStyle.
 */
package cn.jiguang.junion.ui.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.jiguang.junion.R;
import cn.jiguang.junion.adapter.ItemViewHolder;

/** The foot of a list, telling the list's state in a line of text. */
public class LoadingFooterHolder extends ItemViewHolder<Object> {

    public enum Style {
        /** Nothing more to load. */
        NO_DATA(R.string.jg_footer_no_data);

        /**
         * A string resource id, passed to TextView.setText(int).
         */
        final int textRes;

        Style(int textRes) {
            this.textRes = textRes;
        }
    }

    private final TextView text;

    public LoadingFooterHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.jg_item_loading_footer, parent, false));
        text = itemView.findViewById(R.id.jg_footer_text);
    }

    public void setStyle(Style style) {
        text.setText(style.textRes);
    }

    @Override
    public void bind(Object data, List<Object> items) {
    }
}
