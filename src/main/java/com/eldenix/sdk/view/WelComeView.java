package com.eldenix.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.ScreenUtils;

/**
 * FileName: WelComeView.java
 * Description: 欢迎吐司视窗
 */
public class WelComeView {
    private static Toast mToast;
    private static TextView tv_username;

    private static void initToast(Context context) {
        synchronized (WelComeView.class) {
            context = context.getApplicationContext(); // the static toast keeps no activity alive
            // Holding the class lock keeps mToast and tv_username set together.
            mToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, ScreenUtils.dip2px(context, 50)); // 调整显示位置
            View root = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, SdkAppManager.getInstance().getResName("SDK_TOAST_WELCOME_LAYOUT")), null);
            tv_username = (TextView) root.findViewById(ResourceMan.getResourceId(context, "tv_username"));
            mToast.setView(root);
        }
    }

    public static void show(final Context context, final String username) {
        synchronized (WelComeView.class) {
            // The toast is built, and its text set and shown, on the main looper, so show may be
            // called from any thread.
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (mToast == null) {
                        initToast(context);
                    }
                    // Both fields are set in the same locked block, so if tv_username is non-null,
                    // mToast is non-null as well.
                    if (tv_username != null) {
                        tv_username.setText(username);
                        mToast.show();
                    }
                }
            };
            handler.post(runnable);
        }
    }
}
