/*
 * Resolves resource ids at runtime by name and type within the app's own package, so SDK code can
 * use layouts, ids, drawables, strings, styles and animations without a compiled R class. Each
 * public method fixes the type and delegates to getIdentifier.
 */
package com.eldenix.sdk.utils.util;

import android.content.Context;

/**
 * 按名称查找资源 id（找不到时为 0）
 */
public class ResourceMan {

    /**
     * Returns 0 for an unknown name or type, and 0 is never a valid resource id, so names must
     * match exactly.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getResourceId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }
}
