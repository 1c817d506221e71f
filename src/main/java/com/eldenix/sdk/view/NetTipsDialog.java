/*
 * Asks whether to go on with a download over mobile data, using an AlertDialog with confirm and
 * cancel buttons. Only confirm reaches the Callback. Cancel, the back key and any other close just
 * shut the dialog, since no dismiss listener is set. Unlike the exit and logout prompts, it does
 * not touch the floating view.
 */
package com.eldenix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class NetTipsDialog {

    private AlertDialog dialog;
    /**
     * Only a confirm click is reported; there is no cancel callback.
     */
    private final Callback callback;

    public NetTipsDialog(Activity activity, final Callback callback) {
        this.callback = callback;
        initDialog(activity);
    }

    private void initDialog(final Activity activity) {
        TextView title = new TextView(activity);
        title.setText("温馨提示");
        title.setPadding(10, 35, 10, 10);
        title.setTextColor(Color.DKGRAY);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(23);

        //设置文字提示
        TextView dialogText = new TextView(activity);
        dialogText.setText("当前处于2G/3G/4G网络，下载将耗费流量\r是否继续下载？");
        dialogText.setPadding(10, 35, 10, 10);
        dialogText.setTextColor(Color.DKGRAY);
        dialogText.setGravity(Gravity.CENTER);
        dialogText.setTextSize(16);

        // Confirm sits on the positive button and cancel on the negative one, matching the slots
        // styled in show().
        dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setView(dialogText)
                .setCustomTitle(title) //自定义TextView的
                .setPositiveButton("确 定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setNegativeButton("取 消", null) // 点击取消时 dialog 自动消失
                .create();
    }

    public void show() {
        if (dialog != null) {
            // Buttons can be fetched only once show() has built the views, so the styling must
            // follow this call.
            dialog.show();
            Button btnOK = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btnOK.setTextSize(18);
            btnOK.setTextColor(Color.rgb(40, 141, 254));
            Button btnCancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btnCancel.setTextSize(18);
            btnCancel.setTextColor(Color.rgb(40, 141, 254));

            // If the title divider id is not found, the null view throws and the catch leaves the
            // dialog unchanged.
            try {
                //去掉标题下面的分割线
                int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerId);
                divider.setBackgroundColor(Color.TRANSPARENT);
                divider.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface Callback {
        void onConfirm();
    }

}
