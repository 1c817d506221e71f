/*
 * Builds a password-style AlertDialog once in the constructor and reports its outcome through
 * Callback: onConfirm with the entered text, or onCancel for any other way the dialog closes. The
 * isOK flag links the two: the positive button sets it and the dismiss listener reads it. show()
 * clears the flag, so each showing counts as a cancel until it is confirmed.
 */
package com.eldenix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.ResourceMan;

/**
 * 二级交易密码输入
 */

public class TraderPwdDialog {

    private final Callback callback;
    private AlertDialog dialog;
    private boolean isOK = false;

    public interface Callback{
        void onConfirm(String traderPwd);
        void onCancel();
    }

    public TraderPwdDialog(Activity activity, Callback callback){
        this.callback = callback;
        initDialog(activity);
    }

    private void initDialog(Activity activity) {

        TextView title = new TextView(activity);
        title.setText("二级交易密码");
        title.setPadding(10, 35, 10, 10);
        title.setTextColor(Color.DKGRAY);
        title.setGravity(Gravity.CENTER);
        // setPadding takes pixels, while setTextSize(float) uses sp.
        title.setTextSize(23);

        final EditText editText = new EditText(activity);
        editText.setHint("请输入安全码");
        editText.setSingleLine(true);
        // The password variation masks the characters as they are typed.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_NORMAL);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            // The single-argument setTextAppearance exists from API 23; older versions need the
            // context form, and both resolve the same style by name.
            editText.setTextAppearance(ResourceMan.getStyleId(activity,SdkAppManager.getInstance().getResName("SDK_EDIT_TEXT_STYLE")));
        }else {
            editText.setTextAppearance(activity,ResourceMan.getStyleId(activity,SdkAppManager.getInstance().getResName("SDK_EDIT_TEXT_STYLE")));
        }


        dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setView(editText)
                .setCustomTitle(title)
                .setPositiveButton("确 定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isOK = true;
                        if (callback != null) {
                            callback.onConfirm(editText.getText().toString());
                        }
                    }
                })
                .setNegativeButton("取 消", null)
                .create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null && !isOK) {
                    callback.onCancel();
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false); // 防止点其他区域关闭
    }

    public void show() {
        if (dialog != null) {
            isOK = false;
            dialog.show();
            // getButton is called after show() because the buttons are created when the dialog is
            // first shown; both get size 20 and the same blue.
            Button confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            confirm.setTextSize(20);
            confirm.setTextColor(Color.rgb(40, 141, 254));

            Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            cancel.setTextSize(20);
            cancel.setTextColor(Color.rgb(40, 141, 254));
        }
    }
}
