/*
 * Watches global layouts of the activity's content view and shrinks it to the visible window
 * height while the soft keyboard covers more than a quarter of the root height. Once the keyboard
 * is gone, the height goes back to MATCH_PARENT. Each call to assistActivity attaches another
 * listener, and that listener keeps its instance alive.
 */
package com.eldenix.sdk.utils.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏页面下 adjustResize 不生效的修正：内容视图高度跟随可见区域（软键盘弹出时缩小）
 */
public class AndroidBug5497Workaround {

    private View mChildOfContent;
    private int usableHeightPrevious;

    /**
     * The new object is not returned; the layout listener registered in the constructor keeps it
     * reachable.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // Without a content child there is nothing to resize, so no listener is added.
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Layout passes that leave the visible height unchanged do nothing. This also stops the
        // requestLayout below from starting an endless chain of resizes.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
        if (usableHeightSansKeyboard <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        // Example: a root height of 1920 and a visible height of 1100 give a difference of 820,
        // which is above 480, so the view becomes 1100 px high. A difference of 100 stays below
        // the threshold and restores MATCH_PARENT.
        if (heightDifference > usableHeightSansKeyboard / 4) {
            // 软键盘弹出
            params.height = usableHeightSansKeyboard - heightDifference;
        } else {
            // 软键盘收起
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mChildOfContent.requestLayout();
        // Stored only after a change, so the next layout with the same visible height is skipped.
        usableHeightPrevious = usableHeightNow;
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
