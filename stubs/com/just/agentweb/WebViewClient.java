/*
 * Stand-in for AgentWeb (com.just.agentweb), which no registry serves: the web client. A failed main frame shows
 * the error layout over the page until its reload is clicked; a link to another app (a scheme the WebView cannot
 * load) opens as the open-other-page way says, and an unknown one is dropped when the builder intercepts those.
 */
package com.just.agentweb;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {

    AgentWeb agentWeb;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = String.valueOf(Uri.parse(url).getScheme()).toLowerCase();
        if (agentWeb == null || scheme.matches("https?|file|about|data|javascript")) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean handled = intent.resolveActivity(view.getContext().getPackageManager()) != null;
        if (handled && agentWeb.openOtherPageWays == DefaultWebClient.OpenOtherPageWays.ASK) {
            final android.content.Context context = view.getContext();
            new AlertDialog.Builder(context)
                    .setMessage("是否离开当前页面，打开其它应用？")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> context.startActivity(intent))
                    .show();
        }
        return handled || agentWeb.interceptUnknownUrl;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame() && agentWeb != null) {
            agentWeb.showErrorView(true);
        }
    }
}
