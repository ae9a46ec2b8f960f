package com.raldenor.txsdk;

/**
 * SDK 运行时共享状态
 */
public class RaldenorConfig {
    /** CDN base of the game resources; empty until configured or taken from the first script's URL. */
    public static String cdnUrl = "";
    /** Whether the obb expansion zip opened at start. */
    public static boolean isObbValid;
    /** Whether the index page is checked against the MD5 in its "Txitech" header. */
    public static boolean isEnableHomeCheck;
}
