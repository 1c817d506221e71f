/*
 * Draws a view onto a white ARGB_8888 bitmap and passes the result to a callback on a newly
 * started thread. If the view has no size yet, it is first measured and laid out against the size
 * that getWindowSize works out. Any failure while drawing is caught, and the callback then
 * receives a null bitmap.
 */
package com.eldenix.sdk.utils.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 把 View 绘制成 Bitmap
 */
public class BitmapUtils {

    /**
     * Receives the drawn bitmap, or null when drawing failed; it is called on a fresh thread, not
     * on the thread that asked for the drawing.
     */
    public interface CacheResultCallback {
        void result(Bitmap bitmap);
    }

    /**
     * 在当前（主）线程绘制 view，然后在后台线程回调结果；绘制失败时回调 null
     */
    public static void convertViewToBitmap(Window window, View view, final CacheResultCallback callback) {
        Bitmap bitmap = null;
        try {
            int width = view.getWidth();
            int height = view.getHeight();
            // A view that has not been laid out reports zero size, so it is measured with AT_MOST
            // bounds. For example, a 720x1280 window lets a wrap_content view grow up to that
            // size.
            if (width <= 0 || height <= 0) {
                // 还没布局：按窗口大小测量
                int[] size = getWindowSize(window, view);
                view.measure(View.MeasureSpec.makeMeasureSpec(size[0], View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(size[1], View.MeasureSpec.AT_MOST));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
            }
            // createBitmap rejects zero sizes, so a view that measures as empty still yields a 1x1
            // bitmap instead of an exception.
            width = Math.max(width, 1);
            height = Math.max(height, 1);

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // JPEG 没有透明通道，先铺白底
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
            bitmap = null;
        }

        // Copied into a final local because the anonymous Runnable can only capture effectively
        // final values.
        final Bitmap result = bitmap;
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.result(result);
            }
        }).start();
    }

    /**
     * Starts from the screen size in the view's display metrics and replaces each side with the
     * window's explicit layout size when that size is positive. MATCH_PARENT and WRAP_CONTENT are
     * negative constants, so they keep the screen value.
     */
    private static int[] getWindowSize(Window window, View view) {
        DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        if (window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            if (attrs != null) {
                if (attrs.width > 0) {
                    width = attrs.width;
                }
                if (attrs.height > 0) {
                    height = attrs.height;
                }
            }
        }
        return new int[]{width, height};
    }
}
