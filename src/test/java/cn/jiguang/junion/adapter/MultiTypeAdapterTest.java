/*
 * Runs MultiTypeAdapter under Robolectric with one text holder for header, items and footer, so
 * positions can be read back from the rendered text. The shared fields record what the adapter's
 * click listener and load-more callback receive, and each test builds a fresh adapter wired to
 * them. Tests check row order and click positions, view types with and without a type resolver,
 * and when load-more is asked for.
 */
package cn.jiguang.junion.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jiguang.junion.listener.ItemBindListener;

@RunWith(RobolectricTestRunner.class)
public class MultiTypeAdapterTest {

    /**
     * Clicks as "position:data". JUnit makes a new instance for each test, so this list, loads and
     * canLoad start fresh every time.
     */
    private final List<String> clicks = new ArrayList<>();
    /**
     * Number of loadMore calls.
     */
    private int loads;
    /**
     * What canLoadMore answers; one test turns it off partway through.
     */
    private boolean canLoad = true;

    /**
     * Header and footer rows bind null and show "edge"; items show their text. The fixed 50-pixel
     * height lets all five rows fit in the 2000-pixel list.
     */
    static class TextHolder<T> extends ItemViewHolder<T> {
        TextHolder(Context context) {
            super(new TextView(context));
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        }

        @Override
        public void bind(T data, List<T> items) {
            ((TextView) itemView).setText(data == null ? "edge" : String.valueOf(data));
        }
    }

    /**
     * The same factory serves all three roles, so only the adapter decides whether a row is
     * header, item or footer.
     */
    private static <T> ViewHolderFactory<T> factory() {
        return (context, parent, viewType) -> new TextHolder<>(context);
    }

    private MultiTypeAdapter<String> adapter(List<String> items) {
        return new MultiTypeAdapter<String>()
                .setHeaderFactory(factory())
                .setItemFactory(factory())
                .setFooterFactory(factory())
                .setItemBindListener(new ItemBindListener<String>() {
                    @Override
                    public void onItemClick(View view, int position, String data) {
                        clicks.add(position + ":" + data);
                    }
                })
                .setLoadMoreCallback(new LoadMoreCallback() {
                    @Override
                    public boolean canLoadMore() {
                        return canLoad;
                    }

                    @Override
                    public void loadMore() {
                        loads++;
                    }
                })
                .setItems(items);
    }

    /**
     * Attaches the list to a real activity, then measures and lays it out at a fixed 480 by 2000.
     * It idles the main looper so RecyclerView has created and bound its children before any
     * assertion.
     */
    private RecyclerView show(MultiTypeAdapter<String> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 2000));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void listShowsHeaderItemsAndFooterAndClicksReachTheListener() {
        MultiTypeAdapter<String> adapter = adapter(Arrays.asList("a", "b", "c"));
        RecyclerView list = show(adapter);

        // Three items plus one header and one footer gives 5, and at 50 pixels each all of them
        // are laid out.
        assertEquals(5, adapter.getItemCount());
        assertEquals(5, list.getChildCount());
        assertEquals("edge", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("a", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals("c", ((TextView) list.getChildAt(3)).getText().toString());
        assertEquals("edge", ((TextView) list.getChildAt(4)).getText().toString());

        // Child 2 is item "b". The position handed to the listener is 2, which counts the header,
        // not the item index 1.
        list.getChildAt(2).performClick();
        assertEquals(Arrays.asList("2:b"), clicks);
    }

    @Test
    public void viewTypesKeepHeaderItemsAndFooterApart() {
        MultiTypeAdapter<String> adapter = adapter(Arrays.asList("a", "b"));
        // With two items, position 0 is the header, 1 and 2 are items, and 3 is the footer.
        int header = adapter.getItemViewType(0);
        int item = adapter.getItemViewType(1);
        int footer = adapter.getItemViewType(3);
        assertEquals(item, adapter.getItemViewType(2));
        assertNotEquals(header, item);
        assertNotEquals(footer, item);
        assertNotEquals(header, footer);

        // The resolver gets the item and its position, so position 1 ("a") gives 8 and position 2
        // ("b") gives 7.
        adapter.setTypeResolver((data, position) -> data.equals("b") ? 7 : 8);
        assertEquals(8, adapter.getItemViewType(1));
        assertEquals(7, adapter.getItemViewType(2));
    }

    @Test
    public void loadMoreIsAskedNearTheEndOnlyWhenItCanLoad() {
        List<String> items = Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
        MultiTypeAdapter<String> adapter = adapter(items);
        TextHolder<String> holder = new TextHolder<>(Robolectric.buildActivity(Activity.class).get());

        // Position 3 binds item "2", far from the end of ten items, so no load is asked for.
        adapter.bindItem(holder, 3);
        assertEquals(0, loads);
        adapter.bindItem(holder, 8);
        assertEquals(1, loads);
        // Position 8 binds item "7", one below the position because of the header.
        assertEquals("7", holder.data);

        canLoad = false;
        // Position 10 is the last item "9". With canLoadMore false, loadMore is not called.
        adapter.bindItem(holder, 10);
        assertEquals(1, loads);
    }
}
