/*
 * Computes MD5 digests as 32-character lowercase hex; strings are hashed as their UTF-8 bytes.
 */
package com.raldenor.txsdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具, 输出小写十六进制
 */
public class MyMD5Util {

    public static String getStrMD5(String str) {
        return getFileMD5(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String getFileMD5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x on a negative byte prints its unsigned value, so -1 gives "ff" and 5 gives
                // "05"; the 16 digest bytes make 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only turns the checked exception into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
