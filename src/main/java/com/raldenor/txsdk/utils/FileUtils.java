package com.raldenor.txsdk.utils;

import com.raldenor.txsdk.RaldenorSDK;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具, 本地资源缓存在 files/res_cache 下
 */
public class FileUtils {
    private static final String CACHE_DIR = "res_cache";

    /** The local resource cache's file of that name. */
    public static File getCacheFile(String name) {
        return new File(new File(RaldenorSDK.ins().getActivity().getFilesDir(), CACHE_DIR), name);
    }

    public static byte[] readInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads a file of the local cache; null when it is absent or unreadable. */
    public static byte[] readFile(String name) {
        try (InputStream in = new FileInputStream(getCacheFile(name))) {
            return readInputStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Saves data as a file of the local cache. */
    public static void writeFile(String name, byte[] data) {
        File file = getCacheFile(name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            MyLogger.e("缓存文件写入失败:" + name + " " + e.getMessage());
        }
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
