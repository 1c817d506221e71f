/*
 * Prompts for a nickname in an AlertDialog built once in the constructor, then hands the text to
 * Callback.onConfirm, or signals onCancel when the dialog closes any other way. The positive
 * button sets isOK before calling onConfirm, and the dismiss listener reports onCancel only while
 * isOK is false. show() resets the flag for each new showing.
 */
package com.eldenix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.ResourceMan;

/**
 * 添加小号
 */

public class TrumpetAddDialog {

    private final Callback callback;
    private AlertDialog dialog;
    private boolean isOK = false;

    public interface Callback{
        void onConfirm(String nickname);
        void onCancel();
    }

    public TrumpetAddDialog(Activity activity, Callback callback){
        this.callback = callback;
        initDialog(activity);
    }

    private void initDialog(Activity activity) {

        TextView title = new TextView(activity);
        title.setText("添加小号");
        title.setPadding(10, 35, 10, 10);
        title.setTextColor(Color.DKGRAY);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(23);


        final EditText editText = new EditText(activity);
        editText.setHint("请输入小号昵称");
        // The field is single-line text with no input type set, and the nickname is passed on
        // untrimmed and possibly empty.
        editText.setSingleLine(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            // API 23 added the context-free setTextAppearance; earlier versions take the
            // two-argument form with the same style.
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
            // The buttons exist only once the dialog has been shown, so this styling has to follow
            // show(); both use size 20 and the same blue.
            Button confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            confirm.setTextSize(20);
            confirm.setTextColor(Color.rgb(40, 141, 254));

            Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            cancel.setTextSize(20);
            cancel.setTextColor(Color.rgb(40, 141, 254));
        }
    }
}
