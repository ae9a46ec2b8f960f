/*
 * Delayed callback that asks the game controller to show the webview at the URL held by its
 * ShowWebViewRunnable; the callback parameter is ignored.
 */
package com.raldenor.txsdk.res;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

/**
 * 延迟 显示游戏webView回调
 */
class ShowWebViewCallback implements RaldeNorCallBackListener {

    final ShowWebViewRunnable task;

    ShowWebViewCallback(ShowWebViewRunnable task){
        this.task = task;
    }
    @Override
    public void onCallback(Object param) {
        RaldenorSDK.ins().gameController.showWebView(task.url);
    }
}
