/*
 * A modal loading dialog for the given activity, with a looping frame animation and an optional
 * message line. dismiss acts only while the dialog is showing and swallows exceptions from the
 * window. show starts the animation only for a valid activity, and opens the window only if it is
 * not already open.
 */
package com.eldenix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.SDKUtil;

public class LoadingDialog extends Dialog {

    public static final String TAG = LoadingDialog.class.getSimpleName();
    private TextView tv_msg;
    private ImageView iv_anim;
    private Activity mActivity;
    private AnimationDrawable anim;//帧动画

    public LoadingDialog(Activity activity) {
        super(activity, ResourceMan.getStyleId(activity,
                SdkAppManager.getInstance().getResName("SDK_LOADING_DIALOG_STYLE")));
        mActivity = activity;
        init(mActivity);
    }

    private void init(Context context) {
        Logger.i(TAG, "init");
        setCancelable(false); //设置模态对话框，触摸屏幕和按回退键都不会使 对话框消失
        setCanceledOnTouchOutside(false);
        setContentView(ResourceMan.getLayoutId(context,
                SdkAppManager.getInstance().getResName("SDK_LOADING_DIALOG_LAYOUT")));
        iv_anim = (ImageView) findViewById(ResourceMan.getResourceId(context,
                "iv_anim"));
        tv_msg = (TextView) findViewById(ResourceMan.getResourceId(context, "tv_msg"));
        // The image's background in the layout must be an AnimationDrawable for this cast;
        // setOneShot(false) makes it loop.
        anim = (AnimationDrawable) iv_anim.getBackground();//获取到承载动画的背景对象
        anim.setOneShot(false);
    }

    @Override
    public void dismiss() {
        // Repeated calls do nothing once the dialog is no longer showing.
        if (isShowing()) {
            anim.stop();
            try {
                super.dismiss();
            } catch (Exception ignore) { //如果界面生命周期已退出，dismiss可能出现异常
            }
        }
    }

    @Override
    public void show() {
        // When the activity check fails, the animation does not start but the window is still
        // shown below.
        if (SDKUtil.isValidActivity(mActivity)) { // 只有在 activity 正常运行时 才做 show
            if (anim != null) {
                anim.start();//启动动画
            }
        }
        if (!isShowing()) {
            try {
                super.show();
            } catch (Exception e) { //如果界面生命周期已退出，show可能出现异常
                // Acts only if the window did become showing before the exception.
                dismiss();
            }
        }
    }

    public void show(String msg) {
        if (tv_msg != null) {
            // A null or empty message hides the text line. show() then runs even if the dialog is
            // already open, and in that case it only changes the text.
            if (TextUtils.isEmpty(msg)) {
                tv_msg.setVisibility(View.GONE);
            } else {
                tv_msg.setText(msg);
                tv_msg.setVisibility(View.VISIBLE);
            }
        }
        show();
    }
}
