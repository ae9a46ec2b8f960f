/*
 * Owns the game WebView: it enables JavaScript and routes every resource request and load error to
 * the shared resource client. The client's answer decides whether the WebView fetches a URL
 * itself. Page loads and reloads are posted to the UI thread, where WebView calls must run.
 */
package com.raldenor.txsdk.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.res.MyResourceClient;

/**
 * 游戏 WebView, 每个请求先交给 MyResourceClient
 */
public class GameController {
    private final Activity activity;
    private final WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public GameController(Activity activity, MyResourceClient resourceClient) {
        this.activity = activity;
        webView = activity.findViewById(R.id.game_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView calls this off the UI thread. A null return lets it load the URL
                // normally, while a response replaces the network load.
                return resourceClient.shouldInterceptRequest(request.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the URL and the text description reach the client; the numeric error code
                // is dropped.
                resourceClient.onReceivedError(request.getUrl().toString(), String.valueOf(error.getDescription()));
            }
        });
    }

    /** Loads url in the WebView, on the UI thread. */
    public void showWebView(String url) {
        activity.runOnUiThread(() -> webView.loadUrl(url));
    }

    /** Reloads the page, on the UI thread. */
    public void refreshWebview() {
        activity.runOnUiThread(webView::reload);
    }
}
