/*
 * Sets the loading layout first, then starts the SDK, because the SDK's controllers look up that
 * layout's views.
 */
package com.raldenor.txsdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * 游戏启动界面
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        RaldenorSDK.ins().init(this);
    }
}
