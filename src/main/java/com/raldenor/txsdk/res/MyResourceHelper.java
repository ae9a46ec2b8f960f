package com.raldenor.txsdk.res;

import android.app.Activity;
import android.webkit.MimeTypeMap;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.net.MyHttpUtil;
import com.raldenor.txsdk.utils.FileUtils;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.MyMD5Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Response;

/**
 * 资源辅助类: CDN 版本表 (version.vs), 资源名称, 校验和 obb 文件
 */
public class MyResourceHelper {
    /** Pure resource name to the MD5 of its bytes, as version.vs lists them. */
    private static Map<String, String> cdnVersion = new HashMap<>();
    private static Activity obbActivity;
    private static ZipResourceFile obbZipFile;

    /**
     * @return element 0: the URL after RaldenorConfig.cdnUrl without query and fragment, null when
     * no CDN base is known or the URL is not under it
     */
    public static String[] getPureResUrl(String url) {
        String cdnUrl = RaldenorConfig.cdnUrl;
        if (cdnUrl.isEmpty() || !url.startsWith(cdnUrl)) {
            return new String[]{null};
        }
        return new String[]{url.substring(cdnUrl.length()).split("[?#]", 2)[0]};
    }

    /** The body of url on status 200, else null. */
    public static byte[] downloadVersionVSBlock(String url) {
        try (Response response = MyHttpUtil.getInstance().getSyncResponse(url)) {
            return response.code() == 200 ? response.body().bytes() : null;
        } catch (IOException e) {
            MyLogger.e("version.vs 下载失败:" + e.getMessage());
            return null;
        }
    }

    /** Replaces the version table with version.vs, a JSON object of name to MD5. */
    public static void initCdnVersion(byte[] data) throws JSONException {
        JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
        Map<String, String> table = new HashMap<>();
        for (Iterator<String> names = json.keys(); names.hasNext(); ) {
            String name = names.next();
            table.put(name, json.getString(name));
        }
        cdnVersion = table;
    }

    public static boolean isFileValid(String res_url, byte[] data) {
        String md5 = cdnVersion.get(res_url);
        return data != null && md5 != null && md5.equals(MyMD5Util.getFileMD5(data));
    }

    public static boolean isResNeedDownload(String res_url) {
        return !cdnVersion.containsKey(res_url);
    }

    public static boolean isFileExistsByMd5(String md5) {
        return FileUtils.getCacheFile(md5).exists();
    }

    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /** The obb expansion zip, main.<versionCode>.<packageName>.obb, opened once a start; null when it can't be read. */
    public static synchronized ZipResourceFile getObbZipFile() {
        Activity activity = RaldenorSDK.ins().getActivity();
        if (activity == obbActivity) {
            return obbZipFile;
        }
        obbActivity = activity;
        obbZipFile = null;
        File obbDir = activity.getObbDir();
        try {
            String packageName = activity.getPackageName();
            int versionCode = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            File obb = new File(obbDir, "main." + versionCode + "." + packageName + ".obb");
            if (obbDir != null && obb.isFile()) {
                obbZipFile = new ZipResourceFile(obb.getPath());
            }
        } catch (Exception e) {
            MyLogger.e("obb 打开失败:" + e.getMessage());
        }
        return obbZipFile;
    }
}
