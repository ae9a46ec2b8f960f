/*
 * Delayed callback that hides the splash image, clears the update text and nulls the progress, the
 * end of MyResourceClient.showGameView, after it has advanced to step 6.
 */
package com.raldenor.txsdk.res;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.controller.BaseController;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

class HideLoadingCallback implements RaldeNorCallBackListener {
    final HideLoadingRunnable task;

    HideLoadingCallback(HideLoadingRunnable task){
        this.task = task;
    }
    @Override
    public void onCallback(Object params){
        BaseController controller = RaldenorSDK.ins().base;
        controller.hideBgImage();
        controller.setTxUpdateText("");
        controller.setMyUpdateProgress(null);
    }
}
