/*
 * Converts dp to pixels and reports screen, real-display and visible-window widths, plus the
 * status bar height. The plain width and height come from the resources' display metrics. The real
 * and visible variants ask the window manager or the activity's decor view, and fall back to the
 * plain width when those are unavailable.
 */
package com.eldenix.sdk.utils.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具，单位均为 px
 */
public class ScreenUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5, which becomes 28 px rather than 27.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕真实宽度（含刘海、导航栏等区域）
     */
    public static int getScreenRealWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getScreenWidth(context);
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes areas such as system bars that the resource metrics may leave
        // out.
        display.getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * 当前窗口可见区域的宽度；非 Activity 时为屏幕宽度
     */
    public static int getScreenVisibleWidth(Context context) {
        if (context instanceof Activity && ((Activity) context).getWindow() != null) {
            // peekDecorView returns null instead of creating a decor, so asking for the width
            // never forces the window's views into existence.
            View decorView = ((Activity) context).getWindow().peekDecorView();
            if (decorView != null) {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                // A zero width means the frame is not known yet, for example before the first
                // layout, so the screen width is used instead.
                if (rect.width() > 0) {
                    return rect.width();
                }
            }
        }
        return getScreenWidth(context);
    }

    /**
     * 状态栏高度，取不到时为 0
     */
    public static int getStatusHeight(Context context) {
        // Reads the platform's own dimen by name; an id of 0 means the resource is absent and the
        // height is reported as 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
