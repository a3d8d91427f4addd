/* Stand-in for AgentWeb (com.just.agentweb), which no registry serves: the layout that holds the WebView. */
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebLayout<T extends WebView, V extends ViewGroup> {

    /** The view added into the AgentWeb parent. */
    V getLayout();

    /** The WebView inside {@link #getLayout()}. */
    T getWebView();
}
