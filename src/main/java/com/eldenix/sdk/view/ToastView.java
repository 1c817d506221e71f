package com.eldenix.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.ResourceMan;

/**
 * toast 弹出窗
 */

public class ToastView {
    /**
     * One shared Toast reused for every message, so a new text replaces the one showing instead of
     * queuing. It is built from the application context, so it keeps no activity alive.
     */
    private static Toast toast;
    private static TextView tv_message;

    private static void initToast(Context context){
        synchronized (ToastView.class){
            context = context.getApplicationContext();
            toast = Toast.makeText(context,"",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            View toastViewLayout = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, SdkAppManager.getInstance().getResName("SDK_TOAST_LAYOUT")),null);
            tv_message = toastViewLayout.findViewById(ResourceMan.getResourceId(context,"tv_message"));
            toast.setView(toastViewLayout);
        }
    }

    public static void show(Context context, int resId) {
        synchronized (ToastView.class){
            // The nested lock is reentrant, so calling the CharSequence overload while holding it
            // does not deadlock.
            show(context,context.getResources().getText(resId).toString());
        }
    }
    public static void show(Context context,CharSequence text) {
        synchronized (ToastView.class){
            if(toast == null){
                // 初始化Toast
                initToast(context);
            }
            tv_message.setText(text);
            toast.show();
        }

    }
}
