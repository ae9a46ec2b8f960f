/*
 * Passes a downloaded body through to its reader while copying every byte it hands out. On the
 * first end of stream, it checks the copy against the version table. If the MD5 matches, it saves
 * the copy in the local cache under the MD5 of the pure resource name. load must be called before
 * any read.
 */
package com.raldenor.txsdk.utils;

import com.raldenor.txsdk.res.MyResourceHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下载资源的响应流: 把网络数据交给 WebView, 读完且校验通过后存入本地缓存
 */
public class OkHttpInputStream extends InputStream {
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private InputStream body;
    private String resUrl;
    private String url;
    private boolean ended;

    public void load(InputStream body, String res_url, String url) {
        this.body = body;
        this.resUrl = res_url;
        this.url = url;
    }

    @Override
    public int read() throws IOException {
        int b = body.read();
        if (b == -1) {
            end();
        } else {
            received.write(b);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = body.read(buffer, offset, length);
        if (n == -1) {
            end();
        } else {
            received.write(buffer, offset, n);
        }
        return n;
    }

    private void end() {
        // A reader may hit end of stream more than once; the flag keeps the check and the write to
        // a single run.
        if (ended) {
            return;
        }
        ended = true;
        byte[] data = received.toByteArray();
        if (MyResourceHelper.isFileValid(resUrl, data)) {
            FileUtils.writeFile(MyMD5Util.getStrMD5(resUrl), data);
            MyLogger.d("资源已缓存 :" + url);
        }
    }

    @Override
    public void close() throws IOException {
        // Closing before end of stream skips the cache write, since only a read returning -1
        // reaches end().
        body.close();
    }
}
