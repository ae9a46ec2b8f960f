/*
 * Holds the game's key-value settings in one static table, read from the assets file when the SDK
 * starts; every later lookup reads that shared table.
 */
package com.raldenor.txsdk;

import android.content.Context;

import com.raldenor.txsdk.utils.MyLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 游戏配置, 读取 assets/init_config.properties
 */
public class InitConfig {
    static final Properties settings = new Properties();

    static void load(Context context) {
        // Clearing first means a repeated start drops old keys. If the file can't be read, the
        // table stays empty and getSetting returns null for every key.
        settings.clear();
        try (InputStream in = context.getAssets().open("init_config.properties")) {
            settings.load(in);
        } catch (IOException e) {
            MyLogger.e("读取配置文件失败:" + e.getMessage());
        }
    }

    public static String getSetting(String key) {
        return settings.getProperty(key);
    }
}
