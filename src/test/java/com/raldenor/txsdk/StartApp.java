/*
 * Builds GameActivity through the full Robolectric start-up, so init runs as it would on a device.
 * It then prints the splash visibility, step text, progress label and the URL the WebView last
 * loaded, and asserts nothing.
 */
package com.raldenor.txsdk;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app under Robolectric and prints what the screen shows: mvn -B test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        boolean splash = activity.findViewById(R.id.bg_image).getVisibility() == View.VISIBLE;
        System.out.println("splash:   " + (splash ? "shown" : "hidden"));
        System.out.println("step:     " + ((TextView) activity.findViewById(R.id.tx_update_text)).getText());
        System.out.println("progress: " + ((TextView) activity.findViewById(R.id.my_update_progress)).getText());
        WebView webView = activity.findViewById(R.id.game_web_view);
        // The shadow records loadUrl calls, so this prints the GAME_URL setting that showWebView
        // loaded.
        System.out.println("WebView:  " + shadowOf(webView).getLastLoadedUrl());
    }
}
