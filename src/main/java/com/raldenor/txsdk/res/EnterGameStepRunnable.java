/*
 * What MyResourceClient.showEnterGameStep runs on the UI thread: captures the step and activity at
 * construction and, when run, sets the step text and percentage on the base controller.
 */
package com.raldenor.txsdk.res;

import android.app.Activity;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.controller.BaseController;

/**
 * 设置 游戏第一次下载的弹窗的内容
 */
class EnterGameStepRunnable implements Runnable {

    final MyResourceClient resourceClient;
    final int step;
    /**
     * The activity is captured at construction rather than looked up at run time, so strings come
     * from the activity passed in.
     */
    final Activity activity;

    EnterGameStepRunnable(MyResourceClient resourceClient, int step, Activity activity){
        this.resourceClient = resourceClient;
        this.step = step;
        this.activity = activity;
    }

    @Override
    public void run() {
        BaseController controller = RaldenorSDK.ins().base;
        // A step outside 1 to 6 sets empty text.
        controller.setTxUpdateText(this.step==1? activity.getString(R.string.enter_game_step_1):
                this.step==2? activity.getString(R.string.enter_game_step_2):
                        this.step==3? activity.getString(R.string.enter_game_step_3):
                                this.step==4? activity.getString(R.string.enter_game_step_4):
                                        this.step==5? activity.getString(R.string.enter_game_step_5):
                                                this.step==6? activity.getString(R.string.enter_game_step_6):"");
        // Truncated (step-1)/6*100 gives 0, 16, 33, 50, 66 and 83 for steps 1 to 6, e.g. step 5 is
        // 4/6*100 = 66.67, so 66.
        controller.setMyUpdateProgress(""+(int)((this.step-1)*1.0/6*100));
    }
}
