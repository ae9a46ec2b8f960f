/*
 * Lazily created singleton around one OkHttpClient, so every download shares its connection pool.
 */
package com.raldenor.txsdk.net;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求
 */
public class MyHttpUtil {
    private static MyHttpUtil instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized MyHttpUtil getInstance() {
        if (instance == null) {
            instance = new MyHttpUtil();
        }
        return instance;
    }

    /** A synchronous GET; the caller closes the response. */
    public Response getSyncResponse(String url) throws IOException {
        // Blocks the calling thread. Statuses other than 2xx return normally; only transport
        // failures throw IOException.
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }
}
