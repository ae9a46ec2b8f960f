/*
 * Checks the SDK end to end through a Robolectric-started GameActivity. A loopback HTTP server
 * plays the CDN, and URLs are fed straight into the WebView's client. Tests assert the response,
 * the shared config, the loading-screen views or the WebView's recorded loads. The CDN base,
 * version table and settings are static and outlive a test, so startCdn resets the base, and
 * table-dependent tests reload it. Main-looper time is advanced by hand to reach delayed
 * callbacks.
 */
package com.raldenor.txsdk;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.raldenor.txsdk.res.MyResourceClient;
import com.raldenor.txsdk.res.MyResourceHelper;
import com.raldenor.txsdk.utils.FileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The jobs of the SDK, each through GameActivity as the app starts it, with the CDN on loopback. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Must equal the GAME_URL setting in the test assets' properties file, since start-up asserts
     * the WebView loaded exactly this.
     */
    private static final String GAME_URL = "http://localhost:8080/index.html";
    private static final String VERSION_VS = "{\"js/main.js\":\"70937cb628377e2a6847ad51cb2d2a0a\","
            + "\"img/cached.png\":\"b9422fac338be45873607e8f27cecedd\","
            + "\"img/obb.png\":\"244bfb7fe1bbe9a27e1aa82e7e8e8593\","
            + "\"img/bad.png\":\"00000000000000000000000000000000\"}";

    /**
     * Maps request path to body. The server answers 404 for any path missing here, so tests add or
     * remove entries to change the CDN.
     */
    private final Map<String, byte[]> cdnFiles = new HashMap<>();
    private HttpServer cdn;
    private String base;
    private GameActivity activity;
    private WebView webView;

    @Before
    public void startCdn() throws IOException {
        // cdnUrl survives from earlier tests; a leftover base would be kept instead of being taken
        // from the first script.
        RaldenorConfig.cdnUrl = "";
        cdnFiles.put("/game/version.vs", VERSION_VS.getBytes(UTF_8));
        cdn = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cdn.createContext("/", exchange -> {
            byte[] body = cdnFiles.get(exchange.getRequestURI().getPath());
            // A length of -1 sends headers with no body, so a missing file becomes an empty 404,
            // which the client turns into null.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        cdn.start();
        base = "http://" + cdn.getAddress().getHostString() + ":" + cdn.getAddress().getPort() + "/game/";
    }

    @After
    public void stopCdn() {
        cdn.stop(0);
    }

    @Test
    public void startShowsTheSplashAndStepOneAndLoadsTheGameUrl() {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bg_image).getVisibility());
        assertEquals(activity.getString(R.string.enter_game_step_1), text(R.id.tx_update_text));
        // The expected percentages fit (step − 1) × 100 / 6 rounded down: step 1 gives 0, 5 gives
        // 66 and 6 gives 83.
        assertEquals("0%", text(R.id.my_update_progress));
        assertEquals(GAME_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void withTheLocalCacheOffEveryRequestIsLeftToThePage() {
        startWithVersionTable();
        // Set after start, so the assertion shows the switch applies to later requests: even a
        // listed asset is left to the WebView.
        InitConfig.settings.setProperty("GAME_LOCAL_CACHE", "0");
        assertNull(request(base + "js/main.js"));
    }

    @Test
    public void theFirstScriptSetsTheCdnAndClearsTheLoadingScreenLater() {
        start();
        // A script URL, even with a query, is left to the WebView. Its directory becomes the CDN
        // base, and the screen jumps to step 6.
        assertNull(request(base + "web.js?v=3"));
        assertEquals(base, RaldenorConfig.cdnUrl);
        assertEquals(activity.getString(R.string.enter_game_step_6), text(R.id.tx_update_text));
        assertEquals("83%", text(R.id.my_update_progress));
        // Nothing is hidden 1.1 s in, but by 1.2 s the splash is gone and the text and progress
        // are cleared, so the delay falls between the two.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bg_image).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, activity.findViewById(R.id.bg_image).getVisibility());
        assertEquals("", text(R.id.tx_update_text));
        assertEquals(View.GONE, activity.findViewById(R.id.my_update_progress).getVisibility());
    }

    @Test
    public void aConfiguredCdnIsKept() {
        // A base set before start is not overwritten by the first script's directory.
        RaldenorConfig.cdnUrl = "http://cdn.invalid/res/";
        start();
        request(base + "web.js");
        assertEquals("http://cdn.invalid/res/", RaldenorConfig.cdnUrl);
    }

    @Test
    public void apiRequestsAndScriptsWithAQueryPassThrough() throws IOException {
        startWithVersionTable();
        assertEquals("var main = 1;\n", body(request(base + "js/main.js")));
        // A script URL with a query passes through even though its pure name is listed.
        assertNull(request(base + "js/main.js?v=2"));
        // An empty entry in the comma list matches nothing, while an entry such as js/main that
        // matches the script sends it to the network.
        InitConfig.settings.setProperty("GAME_REQUEST_API", ",api/login");
        assertEquals("var main = 1;\n", body(request(base + "js/main.js")));
        InitConfig.settings.setProperty("GAME_REQUEST_API", "api/login,js/main");
        assertNull(request(base + "js/main.js"));
    }

    @Test
    public void versionVsIsDownloadedParsedAndServed() throws IOException {
        start();
        request(base + "web.js");
        WebResourceResponse response = request(base + "version.vs?v=1");
        // The downloaded table reaches the page with status 200, UTF-8, a wildcard CORS header and
        // the unchanged bytes. It is also parsed, so listed names no longer need download, and no
        // reload follows.
        assertEquals(200, response.getStatusCode());
        assertEquals("UTF-8", response.getEncoding());
        assertEquals("*", response.getResponseHeaders().get("Access-Control-Allow-Origin"));
        assertEquals(VERSION_VS, body(response));
        assertFalse(MyResourceHelper.isResNeedDownload("img/obb.png"));
        assertEquals(0, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void aBadVersionVsIsServedAndReloadsThePageAndAFailedDownloadIsNull() throws IOException {
        cdnFiles.put("/game/version.vs", "not json".getBytes(UTF_8));
        start();
        request(base + "web.js");
        // Unparsable bytes are still served. The reload they cause is posted to the main looper,
        // hence the idle before counting.
        assertEquals("not json", body(request(base + "version.vs")));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        cdnFiles.remove("/game/version.vs");
        assertNull(request(base + "version.vs"));
    }

    @Test
    public void versionVsReplacesTheTable() throws Exception {
        // Parsed directly: the second table replaces the first rather than merging, so a.png needs
        // download again.
        MyResourceHelper.initCdnVersion("{\"a.png\":\"0\"}".getBytes(UTF_8));
        MyResourceHelper.initCdnVersion("{\"b.png\":\"0\"}".getBytes(UTF_8));
        assertTrue(MyResourceHelper.isResNeedDownload("a.png"));
        assertFalse(MyResourceHelper.isResNeedDownload("b.png"));
    }

    @Test
    public void resourcesComeFromTheCacheThenTheAssetsOnlyWhenListedWithTheirMd5() throws IOException {
        startWithVersionTable();
        // Bytes saved under this cache name are served for cached.png with its query and fragment
        // stripped and a MIME type taken from the extension.
        FileUtils.writeFile("73287166dde1999d85c6b0d545b71d4c", "cached-bytes".getBytes(UTF_8));
        WebResourceResponse cached = request(base + "img/cached.png?v=1#top");
        assertEquals("image/png", cached.getMimeType());
        assertEquals("cached-bytes", body(cached));
        assertEquals("var main = 1;\n", body(request(base + "js/main.js")));
        assertNull(request(base + "img/bad.png"));
        assertNull(request(base + "img/missing.png"));
        FileUtils.writeFile("77ab163850ef0fa98d6a9ee9fb6bbcaf", "stale".getBytes(UTF_8));
        // Once stale bytes sit under this second name, main.js is not answered at all: neither the
        // cached bytes nor the asset is served.
        assertNull(request(base + "js/main.js"));
    }

    @Test
    public void withAValidObbResourcesComeFromItsEntriesAlone() throws IOException {
        ShadowEnvironment.addExternalDir("sdcard");
        File obbDir = RuntimeEnvironment.getApplication().getObbDir();
        obbDir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(
                new FileOutputStream(new File(obbDir, "main.1.com.raldenor.txsdk.obb")))) {
            zip.putNextEntry(new ZipEntry("86f8e21d7b73338d5baf93577aad9759"));
            zip.write("obb-bytes".getBytes(UTF_8));
            zip.putNextEntry(new ZipEntry("7bda6d4ab69e3cb49da49fd89febe517"));
            zip.write("bad".getBytes(UTF_8));
        }
        startWithVersionTable();
        // With the obb open, only its entries are used: main.js is not served even though the
        // assets hold it.
        assertEquals("obb-bytes", body(request(base + "img/obb.png")));
        assertNull(request(base + "img/bad.png"));
        assertNull(request(base + "js/main.js"));
    }

    @Test
    public void aDoorApiErrorShowsThatUrlAgainTwoSecondsLater() {
        start();
        String door = base + "api/door?id=1";
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
        // Only the api/door error loads its URL again. At 1.9 s the page is unchanged and at 2 s
        // the door URL is the last load, so the image error schedules no later load.
        client().onReceivedError(webView, webRequest(door), error);
        client().onReceivedError(webView, webRequest(base + "img/a.png"), error);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(GAME_URL, shadowOf(webView).getLastLoadedUrl());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(door, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void showEnterGameStepShowsStepsOneToSixOnly() {
        start();
        // A client built apart from start-up still drives the same loading screen; step 7 is
        // outside 1 to 6 and blanks the text.
        new MyResourceClient().showEnterGameStep(5);
        assertEquals(activity.getString(R.string.enter_game_step_5), text(R.id.tx_update_text));
        assertEquals("66%", text(R.id.my_update_progress));
        new MyResourceClient().showEnterGameStep(7);
        assertEquals("", text(R.id.tx_update_text));
    }

    @Test
    public void pureNamesCutTheCdnQueryAndFragment() {
        // With no CDN base, every URL yields null. Once a base is set, only URLs under it are
        // trimmed, dropping ?v=1 and #x.
        assertNull(MyResourceHelper.getPureResUrl("http://cdn.invalid/a.png")[0]);
        RaldenorConfig.cdnUrl = "http://cdn.invalid/res/";
        assertEquals("img/a.png", MyResourceHelper.getPureResUrl("http://cdn.invalid/res/img/a.png?v=1#x")[0]);
        assertNull(MyResourceHelper.getPureResUrl("http://other.invalid/res/img/a.png")[0]);
    }

    private void start() {
        // setup() runs create, start and resume, so onCreate calls init and the WebView gets its
        // client and first load.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        webView = activity.findViewById(R.id.game_web_view);
    }

    private void startWithVersionTable() {
        start();
        request(base + "web.js");
        request(base + "version.vs");
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    private WebResourceResponse request(String url) {
        // Called on the test thread, bypassing WebView; the shadow hands back the client
        // GameController installed.
        return client().shouldInterceptRequest(webView, webRequest(url));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String body(WebResourceResponse response) throws IOException {
        return new String(response.getData().readAllBytes(), UTF_8);
    }

    private static WebResourceRequest webRequest(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }
}
