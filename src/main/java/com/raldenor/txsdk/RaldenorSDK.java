/*
 * Process-wide entry point. The activity calls init, which stores the activity for helpers that
 * reach it through ins(). It then loads settings, builds the loading-screen and WebView
 * controllers, records whether the obb zip opened, shows step 1 and loads the configured game URL.
 * delayCall gives other code a main-thread timer.
 */
package com.raldenor.txsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.raldenor.txsdk.controller.BaseController;
import com.raldenor.txsdk.controller.GameController;
import com.raldenor.txsdk.res.MyResourceClient;
import com.raldenor.txsdk.res.MyResourceHelper;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

/**
 * SDK 入口
 */
public class RaldenorSDK {
    private static RaldenorSDK instance;

    public BaseController base;
    public GameController gameController;
    private Activity activity;

    public static synchronized RaldenorSDK ins() {
        if (instance == null) {
            instance = new RaldenorSDK();
        }
        return instance;
    }

    /**
     * 初始化: 读取配置, 创建界面控制器, 显示第1步并打开游戏页面
     */
    public void init(Activity activity) {
        // Stored first, because the obb lookup a few lines down and the cache-file helpers fetch
        // the activity through getActivity().
        this.activity = activity;
        InitConfig.load(activity);
        base = new BaseController(activity);
        MyResourceClient resourceClient = new MyResourceClient();
        gameController = new GameController(activity, resourceClient);
        RaldenorConfig.isObbValid = MyResourceHelper.getObbZipFile() != null;
        resourceClient.showEnterGameStep(1);
        gameController.showWebView(InitConfig.getSetting("GAME_URL"));
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * 在主线程延迟 ms 毫秒回调 listener.onCallback(null)
     */
    public void delayCall(RaldeNorCallBackListener listener, int ms) {
        // The handler is bound to the main looper, so the callback runs on the UI thread whichever
        // thread calls; it always receives null.
        new Handler(Looper.getMainLooper()).postDelayed(() -> listener.onCallback(null), ms);
    }
}
