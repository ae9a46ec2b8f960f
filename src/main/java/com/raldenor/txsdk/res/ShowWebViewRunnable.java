/*
 * When run, schedules a ShowWebViewCallback through RaldenorSDK.delayCall, so the webview appears
 * about 2000 ms after run is invoked.
 */
package com.raldenor.txsdk.res;

import com.raldenor.txsdk.RaldenorSDK;

/**
 * 延迟 显示游戏webView
 */
class ShowWebViewRunnable implements Runnable {
    final MyResourceClient resourceClient;
    final String url;

    ShowWebViewRunnable(MyResourceClient resourceClient, String url){
        this.resourceClient = resourceClient;
        this.url = url;
    }

    @Override
    public void run() {
        RaldenorSDK.ins().delayCall(new ShowWebViewCallback(this), 2000);
    }
}
