/*
 * Pages an album's videos into a list. onCreateView takes the start page from the arguments, wires
 * up the adapter and makes the first request, and each later request comes through the adapter's
 * load-more callback. The loading and hasMore flags decide what canLoadMore answers. page moves on
 * only after a non-empty reply, whose videos are appended and announced to the adapter.
 */
package cn.jiguang.junion.ui.album;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.junion.R;
import cn.jiguang.junion.adapter.ItemViewHolder;
import cn.jiguang.junion.adapter.LoadMoreCallback;
import cn.jiguang.junion.adapter.MultiTypeAdapter;
import cn.jiguang.junion.adapter.ViewHolderFactory;
import cn.jiguang.junion.data.entity.MediaInfo;
import cn.jiguang.junion.data.entity.MediaList;
import cn.jiguang.junion.data.net.MediaListCallback;
import cn.jiguang.junion.listener.ItemBindListener;
import cn.jiguang.junion.repository.MediaListRepository;
import cn.jiguang.junion.videodetail.MediaInfoReceiver;
import cn.jiguang.junion.videodetail.RelatedVideoHolder;

/**
 * The videos of the current video's album, over the video page, page by page from the given page
 * on. A tap on one switches the page (the parent fragment, a MediaInfoReceiver) to it and closes
 * the panel; close() hides it, and the page shows it again later.
 */
public class AlbumPopFragment extends Fragment {

    private final List<MediaInfo> videos = new ArrayList<>();
    private MultiTypeAdapter<MediaInfo> adapter;
    /**
     * The next page to request: starting at 3, a non-empty reply makes the next request page 4,
     * while an empty or failed one leaves it at 3.
     */
    private int page;
    /**
     * True from the start of a request until its answer, success or failure; while it is true,
     * canLoadMore answers false.
     */
    private boolean loading;
    /**
     * Starts true and turns false on the first empty or null page, and nothing sets it back.
     */
    private boolean hasMore = true;

    /**
     * mediaInfo must carry album info, since every load reads its album id.
     */
    public static AlbumPopFragment newInstance(int page, MediaInfo mediaInfo) {
        AlbumPopFragment fragment = new AlbumPopFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        bundle.putSerializable("data", mediaInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jg_fragment_album, container, false);
        view.findViewById(R.id.jg_album_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Set before the first load below, which requests this page.
        page = requireArguments().getInt("page");
        adapter = new MultiTypeAdapter<MediaInfo>()
                .setItemFactory(new ViewHolderFactory<MediaInfo>() {
                    @Override
                    public ItemViewHolder<MediaInfo> create(Context context, ViewGroup viewGroup, int viewType) {
                        return new RelatedVideoHolder(context, viewGroup);
                    }
                })
                .setItemBindListener(new ItemBindListener<MediaInfo>() {
                    @Override
                    public void onItemClick(View view, int index, MediaInfo data) {
                        // With any other parent, the tap only closes the panel.
                        if (getParentFragment() instanceof MediaInfoReceiver) {
                            ((MediaInfoReceiver) getParentFragment()).setMediaInfo(data);
                        }
                        close();
                    }
                })
                .setLoadMoreCallback(new LoadMoreCallback() {
                    @Override
                    public boolean canLoadMore() {
                        return hasMore && !loading;
                    }

                    @Override
                    public void loadMore() {
                        load();
                    }
                });
        adapter.setItems(videos);
        RecyclerView list = view.findViewById(R.id.jg_album_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        load();
        return view;
    }

    private void load() {
        // Read again from the arguments on each load.
        MediaInfo mediaInfo = (MediaInfo) requireArguments().getSerializable("data");
        loading = true;
        MediaListRepository.getAlbumVideos(mediaInfo.getAlbumInfo().getAlbum_id(), page, new MediaListCallback<MediaList>() {
            @Override
            public void onSuccess(MediaList mediaList) {
                loading = false;
                // Videos are appended only when there are some, so an empty reply changes neither
                // the list nor the page.
                hasMore = mediaList.getData() != null && !mediaList.getData().isEmpty();
                if (hasMore) {
                    page++;
                    videos.addAll(mediaList.getData());
                    adapter.notifyDataChanged();
                }
            }

            @Override
            public void onError(int code, String message, String detail) {
                // Only loading is cleared, so a later load-more asks for the same page again.
                loading = false;
            }
        });
    }

    public void close() {
        // Hiding keeps the fragment, its list and its page for the next show;
        // commitAllowingStateLoss lets this commit run even after the activity's state is saved.
        getParentFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
    }
}
