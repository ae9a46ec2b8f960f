/*
 * When run, schedules a HideLoadingCallback 1200 ms later, so the loading screen clears about 1.2
 * s after run.
 */
package com.raldenor.txsdk.res;

import com.raldenor.txsdk.RaldenorSDK;

/**
 * 隐藏loading界面
 */
class HideLoadingRunnable implements Runnable {
    final MyResourceClient resourceClient;

    HideLoadingRunnable(MyResourceClient resourceClient){this.resourceClient = resourceClient;}

    @Override
    public void run() {
        RaldenorSDK.ins().delayCall(new HideLoadingCallback(this), 1200);
    }
}
