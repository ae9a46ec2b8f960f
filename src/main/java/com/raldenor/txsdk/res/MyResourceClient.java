/*
 * Intercepts WebView resource requests for a game and, when the local cache setting is on, serves
 * resources from an expansion (obb) zip, a local cache file or bundled assets instead of the
 * network. shouldInterceptRequest is the entry point: the first-script request sets the CDN base
 * and advances the loading UI, API and script requests pass through, and version.vs is downloaded
 * and handed to MyResourceHelper. Every other resource is looked up by the MD5 of its pure name
 * and validated before being served. A null return always hands the request back to the page.
 * Shared state lives in RaldenorConfig (cdnUrl, isObbValid, isEnableHomeCheck) and in the SDK's base
 * controller, which the step and splash methods update.
 */
package com.raldenor.txsdk.res;

import android.app.Activity;
import android.webkit.WebResourceResponse;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.raldenor.txsdk.InitConfig;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.net.MyHttpUtil;
import com.raldenor.txsdk.utils.AssetFileUtils;
import com.raldenor.txsdk.utils.FileUtils;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.MyMD5Util;
import com.raldenor.txsdk.utils.OkHttpInputStream;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 *资源加载处理类
 */
public class MyResourceClient{
    
    /**
     * 开启本地缓存时拦截请求,使用本地资源缓存
     *
     * @param url 请求的URL
     * @return 拦截的响应,返回null时交给页面自行处理
     */
    public WebResourceResponse shouldInterceptRequest(String url){
        //是否开启本地缓存，未开启不执行代码
        if (!"1".equals(InitConfig.getSetting("GAME_LOCAL_CACHE"))) {
            // Any value other than exactly "1", including a missing setting, disables interception
            // entirely.
            return null;
        }
        // startUrl marks the first script the game loads; matching it triggers one-time setup
        // instead of serving anything.
        String startUrl = InitConfig.getSetting("GAME_FIRST_JS");
        //启动请求
        if (url.indexOf(startUrl) != -1) { //首个js请求时进行初始化
            MyLogger.i("RES: 需要初始化Version.vs文件");

            showEnterGameStep(2);

            // The CDN base is derived only when none is configured: everything before startUrl,
            // e.g. "a/b/web.js?v=3" with startUrl "web.js" gives "a/b/".
            if (RaldenorConfig.cdnUrl.isEmpty()) {
                RaldenorConfig.cdnUrl = url.substring(0, url.indexOf(startUrl));
                MyLogger.w("使用web.js的路径当cdn:" + RaldenorConfig.cdnUrl);
            }

            // The splash is cleared about 1.2 s after the first script is requested; returning null
            // lets the page fetch that script itself.
            showGameView();

            return null;
        }
        
        // 检查是否要交由页面进行处理
        if (checkRequestUrl(url)) {
            MyLogger.i("RES: API请求交给页面自行处理 :" + url);
            return null;
        }

        //js文件交由页面自行处理
        if (url.indexOf(".js?") != -1) {
            // Only scripts requested with a query string are matched here; a ".js" URL without "?"
            // falls through to the local lookup below.
            MyLogger.i("RES: js文件交由页面自行处理 :" + url);
            return null;
        }
        
        
        //正常获取资源
        String[] resUrls = MyResourceHelper.getPureResUrl(url);
        // Element 0 is the resource name used both as the cache key and for validation; null means
        // the URL is not a known resource.
        String res_url = resUrls[0];


        if (res_url == null) {
            MyLogger.i("没有正常获取资源名称，交给页面自行处理!");
            return null;

        } else if (res_url.indexOf("version.vs") > -1) {
            MyLogger.i("RES: 游戏内读取version.vs文件");
            // version.vs is always fetched fresh; null or empty data hands the request back to the
            // page.
            byte[] data = MyResourceHelper.downloadVersionVSBlock(url);
            if(data == null || data.length == 0){
                return null;
            }

            try{
                // A parse failure does not block the response: the webview is refreshed and the
                // same downloaded bytes are still returned below.
                MyResourceHelper.initCdnVersion(data);
            }catch (Exception e){
                MyLogger.e("初始化versionvs文件报错" + e.getMessage());
                RaldenorSDK.ins().gameController.refreshWebview();
            }

            return createResponse(MyResourceHelper.getMimeType(url), new ByteArrayInputStream(data));

        } else {
            //从 obb 包中读取
            if(RaldenorConfig.isObbValid) {
                // When the obb is valid it is the only local source; a miss there returns null
                // without falling back to the cache or assets.
                return tryGetResFromObb(url, res_url);
            }else{
                return tryGetResFromAssets(url, res_url);
            }
        }
    }
    
    /**
     * 网络连接出错
     *
     * @param url     出错请求的URL
     * @param err_str 错误描述
     */
    public void onReceivedError(String url, String err_str) {
        MyLogger.e("error:" + err_str);
        MyLogger.e("at:" + url);
        if (url != null && url.indexOf("api/door?") != -1) {
            RaldenorSDK.ins().getActivity().runOnUiThread(new ShowWebViewRunnable(this, url));
        }
    }


    private boolean checkRequestUrl(String url){
        String url_conf = InitConfig.getSetting("GAME_REQUEST_API");
        // Entries are matched as substrings, e.g. "api/login,api/pay" passes any URL containing
        // either; empty entries, as in "a,,b" or an empty setting, match nothing.
        String[] url_lists = url_conf.split(",");
        for(int i=0;i<url_lists.length;i++){
            if(!url_lists[i].isEmpty() && url.indexOf(url_lists[i])>-1){
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * 封装 响应体
     * @param mime
     * @param content
     * @return
     */
    public WebResourceResponse createResponse(String mime, InputStream content){
        // Every intercepted response gets status 200 and charset UTF-8, with the MIME type
        // supplied by the caller.
        Map<String, String> headers = new HashMap<String,String>();
        // The wildcard CORS header lets page scripts on another origin read the locally served
        // body.
        headers.put("Access-Control-Allow-Origin", "*"); // 允许 所有 跨域
        return new WebResourceResponse(mime, "UTF-8", 200, "request:ok", headers, content);
    }
    
    
    private WebResourceResponse tryGetResFromObb(String url, String res_url){
        MyLogger.d("try get res from Obb --> "+res_url);

        WebResourceResponse response = null;
        // Obb entries are named by the MD5 of the pure resource name, the same key used for cache
        // files and assets.
        String resMd5 = MyMD5Util.getStrMD5(res_url);

        ZipResourceFile expansionFile = MyResourceHelper.getObbZipFile();
        if(expansionFile == null){
            MyLogger.d("读取不到obb");
            return null;
        }

        InputStream inputStream = null;
        try{
            // A null stream means the entry is absent, and the page then loads the resource from
            // the network.
            inputStream = expansionFile.getInputStream(resMd5);

            if(inputStream != null){
                // The whole entry is read into memory so it can be validated before any byte is
                // served.
                byte[] data = FileUtils.readInputStream(inputStream);

                if(!MyResourceHelper.isFileValid(res_url, data)){
                    MyLogger.d("obb文件MD5与资源服务器记录不一致,文件交由crosswalk自行处理0 :" + res_url);
                    response = null; //文件MD5与服务器记录不一致，由页面自行处理
                } else {
                    MyLogger.d("资源从obb加载 :" + res_url);
                    response = createResponse(MyResourceHelper.getMimeType(url), new ByteArrayInputStream(data));
                }
            }else{
                response = null; //文件读取不到，由页面自行处理
                MyLogger.d("资源从网络加载7 :" + res_url);
            }
        }catch(Exception e){
            // Any zip or read error degrades to null, so a broken obb never blocks a resource.
            response = null;
            e.printStackTrace();
        }finally {
            // Closing in finally releases the entry stream on every path, including the
            // validation-failure and error paths.
            FileUtils.close(inputStream);
        }

        return response;
    }
    
    
    /**
     * 尝试从本地缓存或Assets中获取文件，没有获取，返回空，页面自行处理
     * @param url
     * @param res_url
     * @return
     */
    private WebResourceResponse tryGetResFromAssets(String url, String res_url){
        // The MD5 of the resource name is both the cache file name and the asset name under
        // coreRes/.
        String file_name = MyMD5Util.getStrMD5(res_url);
        byte[] data;
        // When a newer version is required, both the local cache and the assets are skipped and
        // null is returned so the page downloads it.
        boolean is_need_down = MyResourceHelper.isResNeedDownload(res_url);

        // 先获取 本地文件中的 资源
        // 如果 当前 资源需要最新版本，就不使用本地缓存
        boolean is_file_exists = MyResourceHelper.isFileExistsByMd5(file_name);
        if (is_file_exists && !is_need_down) {
            // 本地文件中读取
            data = FileUtils.readFile(file_name);

            // A cached file that fails validation is not retried from assets; the request goes
            // straight back to the page.
            if(!MyResourceHelper.isFileValid(res_url, data)){
                MyLogger.d("文件MD5与资源服务器记录不一致,文件交由crosswalk自行处理1 :" + res_url);
                return null; //文件MD5与服务器记录不一致，由页面自行处理
            }

            MyLogger.d("资源从本地加载 :" + res_url);
            return createResponse(MyResourceHelper.getMimeType(url), new ByteArrayInputStream(data));
        }

        // 如果本地找不到文件，则去assets中获取文件
        data = AssetFileUtils.readFile(RaldenorSDK.ins().base.context, "coreRes/" + file_name);
        // Assets are consulted only after the local cache misses, so a cached copy always takes
        // precedence over the bundled one.
        if (data != null && !is_need_down) {
            if(!MyResourceHelper.isFileValid(res_url, data)){
                MyLogger.d("文件MD5与资源服务器记录不一致,文件交由crosswalk自行处理2 :" + res_url);
                return null; //文件MD5与服务器记录不一致，由页面自行处理
            }

            MyLogger.d("资源从ASSET加载 :" + res_url);
            return createResponse(MyResourceHelper.getMimeType(url), new ByteArrayInputStream(data));
        }

        // Reached when neither source has the file or a fresher version is required.
        return null;
    }
    
    
    
    /**
     * 从网络获取index.html
     * @param url
     */
    private WebResourceResponse downloadIndexDataFromNetWork(String url) {

        // Fetches the index page synchronously and, when home checking is on, swaps it for an
        // error page if its MD5 does not match the server header.
        MyLogger.i("downloadIndexDataFromNetWork ---===== ");
        Response okHttpResponse;
        try {
            // An IOException returns null without showing the webview, whereas a non-200 response
            // below does show it.
            okHttpResponse = MyHttpUtil.getInstance().getSyncResponse(url);
        } catch (IOException e){
            return null;
        }

        // On a failed fetch the controller loads the URL directly and the request is passed back
        // to the page.
        if (okHttpResponse == null || okHttpResponse.code() != 200) {
             RaldenorSDK.ins().gameController.showWebView(url);
             return null;
        }

        WebResourceResponse response;
        // The body is copied fully in 256-byte chunks because the MD5 check needs every byte.
        InputStream responseInputStream = okHttpResponse.body().byteStream();
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte buffer[] = new byte[256];
            int i = -1;
            while ((i = responseInputStream.read(buffer)) > -1) {
                outStream.write(buffer, 0, i);
            }
            outStream.flush();
            byte data[] = outStream.toByteArray();
            //md5校验
            if (RaldenorConfig.isEnableHomeCheck) {
                // A missing "Txitech" header counts as a mismatch, the same as a differing MD5.
                String serNetMd5 = okHttpResponse.header("Txitech");
                String localMd5 = MyMD5Util.getFileMD5(data);
                System.out.println("myTest md5-----:" + localMd5 + " " + serNetMd5 + " " + url);
                if (serNetMd5 == null || !localMd5.equals(serNetMd5)) {
                    // The replacement page counts down once per second from 6 while the native
                    // side waits 6000 ms before reloading.
                    String errorMD5 = "<!DOCTYPE html><html>" +
                            "  <head>" +
                            "    <title>Md5CheckError</title>" +
                            "    <meta charset=\"UTF-8\">" +
                            "    <meta content=\"width=device-width, initial-scale=1,maximum-scale=1.0,user-scalable=no\" name=\"viewport\" />" +
                            "    <meta content=\"yes\" name=\"apple-mobile-web-app-capable\" />" +
                            "    <meta content=\"black\" name=\"apple-mobile-web-app-status-bar-style\" />" +
                            "    <meta content=\"telephone=no\" name=\"format-detection\" />" +
                            "  </head>" +
                            "  <body onload=\"clock()\">" +
                            "    <div align='center'>" +
                            "      <h1 style='color:red'>网络可能被劫持！</h1>" +
                            "      <p id='countDown'>程序将自动在4秒后进行刷新重试!</p>" +
                            "        <h2>您可以通过以下方式尝试登录：</h2>" +
                            "        <div align=\"left\">" +
                            "          <ol style=\"margin: 0 auto; color: orangered\">" +
                            "            <li>切换网络，从4G切换成wifi.</li>" +
                            "            <li>断开网络，重新连接.</li>" +
                            "            <li>更换wifi网络.</li>" +
                            "            <li>切换电信/联通网络.</li>" +
                            "          </ol>" +
                            "        </div>" +
                            "    </div>" +
                            "  <script type='text/javascript'>" +
                            "    var tmpTime = 6;" +
                            "    function clock() {" +
                            "      console.log(tmpTime);" +
                            "      document.getElementById('countDown').innerHTML = '程序将自动在'+ tmpTime +'秒后进行刷新重试!';" +
                            "      tmpTime = tmpTime - 1;" +
                            "      setTimeout(clock, 1000);" +
                            "    }" +
                            "  window.onload = clock;" +
                            "  </script>" +
                            "  </body>" +
                            "</html>";
                    // The splash is hidden so the error page is visible; after 6000 ms the webview
                    // reloads the original URL.
                    RaldenorSDK.ins().base.hideBgImage();
                    RaldenorSDK.ins().delayCall(new RaldeNorCallBackListener() {
                        @Override
                        public void onCallback(Object param) {
                            RaldenorSDK.ins().gameController.showWebView(url);
                        }
                    }, 6000);
                    response = createResponse("text/html", new ByteArrayInputStream(errorMD5.getBytes("UTF-8")));
                } else {
                    response = createResponse("text/html", new ByteArrayInputStream(data));
                }
            } else {
                response = createResponse("text/html", new ByteArrayInputStream(data));
            }

        } catch (Exception e){
            // Any failure while reading or encoding yields null, letting the page handle the
            // request.
            response = null;

        }finally {
            // The body stream is closed here because its bytes have already been copied into data.
            FileUtils.close(responseInputStream);
        }

        return response;
    }
    
    
    
    /**
     * 从网络下载资源
     * @param url
     * @param res_url
     */
    private WebResourceResponse downloadResFromNetWork(String url, String res_url) {
        Response okHttpResponse;
        try {
            // Any exception or non-200 status yields null and leaves the request to the page.
            okHttpResponse = MyHttpUtil.getInstance().getSyncResponse(url);
        } catch (Exception e) {
            return null;
        }
        if (okHttpResponse == null || okHttpResponse.code() != 200) {
            return null;
        }
        
        // response使用的文件流
        OkHttpInputStream okHttpInputStream = new OkHttpInputStream();
        // The body is not buffered: the live stream, with the resource name and URL, is wrapped
        // and given to the WebView to read, so it is not closed here.
        okHttpInputStream.load(okHttpResponse.body().byteStream(), res_url, url);
        return createResponse(MyResourceHelper.getMimeType(url), okHttpInputStream);
    }
    
    

    /**
     * 处理原生的 更新版本窗口
     */
    private void showGameView() {
        MyLogger.i("showGameView");
        // Step 6 sets progress to (6-1)/6*100 = 83 before the splash and texts are cleared.
        this.showEnterGameStep(6);
        //隐藏启动图: HideLoadingCallback clears the splash, the text and the progress 1200 ms later
        RaldenorSDK.ins().getActivity().runOnUiThread(new HideLoadingRunnable(this));
    }

    
    /**
     * 设置 游戏第一次下载的弹窗的内容
     * @param step
     */
    public void showEnterGameStep(int step) {
        Activity activity = RaldenorSDK.ins().getActivity();
        // The views are set on the UI thread, since the WebView calls in from its own thread.
        activity.runOnUiThread(new EnterGameStepRunnable(this, step, activity));
    }
    
    
}
