/*
 * Identifies the device maker by comparing fixed names, ignoring case, with Build.MANUFACTURER and
 * Build.BRAND; a match on either field counts.
 */
package com.eldenix.sdk.utils.notch;

import android.os.Build;

/**
 * 手机厂商 ROM 判断（依据 Build.MANUFACTURER / Build.BRAND）
 */
public class Rom {

    // 华为（含荣耀）
    public static boolean isEmui() {
        return check("huawei", "honor");
    }

    // 小米（含红米）
    public static boolean isMiui() {
        return check("xiaomi", "redmi");
    }

    public static boolean isOppo() {
        return check("oppo");
    }

    public static boolean isVivo() {
        return check("vivo");
    }

    /**
     * Returns true at the first name equal to either field; the match is whole-string, not a
     * substring. For example, a device whose brand is "Redmi" matches isMiui whatever its
     * manufacturer string says.
     */
    private static boolean check(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }
}
