/*
 * Hides the soft keyboard for the window that holds the given view.
 */
package com.eldenix.sdk.utils.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class SoftKeyBordUtils {

    /**
     * 关闭 view 所在窗口的软键盘
     */
    public static void closeKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view's window token identifies which window loses its keyboard, so the view must
            // be attached; flags 0 hide it regardless of how it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
