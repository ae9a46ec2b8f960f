package com.raldenor.txsdk.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * assets 文件读取
 */
public class AssetFileUtils {

    /** The bytes of an asset; null when it is absent. */
    public static byte[] readFile(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return FileUtils.readInputStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
