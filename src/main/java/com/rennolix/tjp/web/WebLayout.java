/*
 * Builds a FrameLayout with one WebView filling it, and gives AgentWeb the frame to place and the
 * WebView to drive.
 */
package com.rennolix.tjp.web;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.just.agentweb.IWebLayout;

/**
 * The app's web layout for AgentWeb: a frame holding the WebView.
 */
public class WebLayout implements IWebLayout<WebView, FrameLayout> {

    private final FrameLayout layout;
    private final WebView webView;

    public WebLayout(Activity activity) {
        layout = new FrameLayout(activity);
        webView = new WebView(activity);
        // Added with MATCH_PARENT both ways so the page takes the whole frame.
        layout.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public FrameLayout getLayout() {
        // The same instances are returned on every call, built once in the constructor.
        return layout;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }
}
