/*
 * Stand-in for com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout (TwinklingRefreshLayout library,
 * served by no registry): wraps one scrolling child; a pull down while the child is at its top asks the
 * listener for a refresh (the header shows until finishRefreshing), a pull up while the child is at its
 * bottom asks for more (until finishLoadmore).
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private final int touchSlop;
    /** How far a pull must go before its release counts. */
    private final int pullDistance;
    private View header;
    private RefreshListenerAdapter listener;
    private float downY;
    /** +1 pulling down, -1 pulling up, 0 not pulling. */
    private int pulling;
    private boolean refreshing;
    private boolean loadingMore;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setHeaderView(View headerView) {
        if (header != null) {
            removeView(header);
        }
        header = headerView;
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, pullDistance));
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    public void finishRefreshing() {
        refreshing = false;
        if (header != null) {
            header.setVisibility(GONE);
        }
    }

    /**
     * This stub only clears the flag, so a load-more shows nothing on screen at any point; the
     * library's TwinklingRefreshLayout has a bottom view that it shows while loading more, and
     * this call would hide it again.
     */
    public void finishLoadmore() {
        loadingMore = false;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == 0) {
            pulling = direction(ev.getY() - downY);
        }
        return pulling != 0;
    }

    /** The pull a move of dy starts: down only when the content cannot scroll up, and the reverse. */
    private int direction(float dy) {
        View content = content();
        if (content == null || Math.abs(dy) <= touchSlop) {
            return 0;
        }
        if (dy > 0 && !refreshing && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < 0 && !loadingMore && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0) {
                    pulling = direction(dy);
                }
                if (pulling != 0 && content != null) {
                    content.setTranslationY(pulling > 0 ? Math.max(0, dy) / 2 : Math.min(0, dy) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content != null) {
                    content.setTranslationY(0);
                }
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (released && pulling > 0 && dy >= pullDistance) {
                    refreshing = true;
                    if (header != null) {
                        header.setVisibility(VISIBLE);
                        header.bringToFront();
                    }
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (released && pulling < 0 && -dy >= pullDistance) {
                    loadingMore = true;
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                }
                pulling = 0;
                return true;
            default:
                return true;
        }
    }
}
