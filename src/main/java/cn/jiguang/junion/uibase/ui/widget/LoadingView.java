/*
 * Stacks a centred spinner and a centred error message in one FrameLayout. setType keeps exactly
 * one of the two visible. A click handler on the whole view turns a shown error back into loading
 * and calls the retry listener.
 */
package cn.jiguang.junion.uibase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiguang.junion.R;

/**
 * Covers a page's content while it loads (a spinner) or after loading failed (a message; a tap
 * shows the spinner again and asks the retry listener to load again).
 */
public class LoadingView extends FrameLayout {

    public enum Type {
        LOADING,
        ERROR
    }

    public interface RetryListener {
        void onRetry();
    }

    private final ProgressBar progress;
    private final TextView message;
    private Type type = Type.LOADING;
    private RetryListener retryListener;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        message = new TextView(context);
        message.setText(R.string.jg_loading_error);
        message.setTextColor(getResources().getColor(R.color.jg_loading_text));
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The listener sits on the whole view, so a tap anywhere counts. Taps while loading are
        // ignored, and with no retry listener set the error simply stays shown.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == Type.ERROR && retryListener != null) {
                    // The spinner is switched on before onRetry, so a listener whose load fails at
                    // once can set ERROR again and have it stick.
                    setType(Type.LOADING);
                    retryListener.onRetry();
                }
            }
        });
        // Starts in the loading state, which hides the message added just above.
        setType(Type.LOADING);
    }

    public void setType(Type type) {
        this.type = type;
        progress.setVisibility(type == Type.LOADING ? VISIBLE : GONE);
        message.setVisibility(type == Type.ERROR ? VISIBLE : GONE);
    }

    /**
     * Hides the whole view and leaves the type unchanged, so making it visible again shows the
     * same state.
     */
    public void hide() {
        setVisibility(GONE);
    }

    public void setOnRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }
}
