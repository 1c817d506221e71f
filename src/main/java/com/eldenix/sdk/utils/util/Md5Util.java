/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.eldenix.sdk.utils.util;

import java.security.MessageDigest;

/**
 * MD5 摘要（小写十六进制）
 */
public class Md5Util {

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xf after the shift drops the sign bits of negative bytes, so byte
                // -1 (0xff) gives the digits f and f. Two digits are always written, so 0x0a
                // prints as "0a" and leading zeros are kept.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 与 UTF-8 都是平台必备，不会走到这里
            throw new IllegalStateException(e);
        }
    }
}
