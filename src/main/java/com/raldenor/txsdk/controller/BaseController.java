/*
 * Drives the three loading-screen views: splash image, step text and percent label. Each is found
 * once in the activity's current layout, so setContentView must have run before construction.
 * Android lets only the UI thread touch these views, so callers must be on it.
 */
package com.raldenor.txsdk.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldenor.txsdk.R;

/**
 * 加载界面: 启动图, 步骤文字和进度
 */
public class BaseController {
    public final Context context;
    private final ImageView bgImage;
    private final TextView txUpdateText;
    private final TextView myUpdateProgress;

    public BaseController(Activity activity) {
        context = activity;
        bgImage = activity.findViewById(R.id.bg_image);
        txUpdateText = activity.findViewById(R.id.tx_update_text);
        myUpdateProgress = activity.findViewById(R.id.my_update_progress);
    }

    public void hideBgImage() {
        bgImage.setVisibility(View.GONE);
    }

    public void setTxUpdateText(String text) {
        txUpdateText.setText(text);
    }

    /**
     * @param progress 百分比数字, null 时隐藏进度
     */
    public void setMyUpdateProgress(String progress) {
        if (progress == null) {
            myUpdateProgress.setVisibility(View.GONE);
        } else {
            myUpdateProgress.setVisibility(View.VISIBLE);
            // Showing the label on each update undoes an earlier null; for example "83" displays
            // as "83%".
            myUpdateProgress.setText(progress + "%");
        }
    }
}
