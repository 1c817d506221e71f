/*
 * An exit confirmation built on AlertDialog that hides the floating view while it is open and
 * shows it again whenever the dialog closes. The isOK flag tells the dismiss listener how it
 * closed. The confirm button sets the flag before calling onConfirm, so onCancel fires only on the
 * other ways out, such as the cancel button or the back key. show() clears the flag each time, so
 * one instance can be shown again.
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

import com.eldenix.sdk.floatview.FloatViewManager;

public class ExitDialog {

    private AlertDialog dialog;
    private final Callback callback;
    private boolean isOK = false;

    public ExitDialog(final Activity activity, final Callback callback) {
        this.callback = callback;
        initDialog(activity);
    }

    private void initDialog(final Activity activity) {
        // 隐藏的标题
        TextView title = new TextView(activity);
        title.setPadding(10, 35, 10, 10);
        title.setTextColor(Color.DKGRAY);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(23);
        // The title view is still passed as the custom title, so this hidden empty view takes the
        // title's place and only the message shows.
        title.setVisibility(View.GONE);

        //设置文字提示
        TextView dialogText = new TextView(activity);
        dialogText.setText("您确认要退出吗？");
        dialogText.setTextColor(Color.DKGRAY);
        dialogText.setPadding(10, 35, 10, 10);
        dialogText.setGravity(Gravity.CENTER);
        dialogText.setTextSize(16);

        // The confirm label sits on the negative button and cancel on the positive one, and show()
        // styles the buttons by these same slots.
        dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setView(dialogText)
                .setCustomTitle(title) //自定义TextView的
                .setNegativeButton("确 定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isOK = true;
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setPositiveButton("取消", null)
                .create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every close, confirmed or not, so the floating view always comes back.
                if (activity != null) {
                    FloatViewManager.getInstance().showFloatView(activity);
                }
                if (callback != null && !isOK) {
                    callback.onCancel();
                }
            }
        });
    }

    public void show() {
        if (dialog != null) {
            isOK = false;
            dialog.show();
            // getButton works only after show() has built the dialog's views, which is why the
            // styling comes after the show call.
            Button btnCancel = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btnCancel.setTextSize(16);
            btnCancel.setTextColor(Color.rgb(40, 141, 254));
            Button btnOK = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btnOK.setTextSize(16);
            btnOK.setTextColor(Color.rgb(40, 141, 254));
            // The platform's title divider is looked up by name. If no such view exists, the null
            // lookup throws and the catch leaves the dialog unchanged.
            try {
                //去掉标题下面的分割线
                int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerId);
                divider.setBackgroundColor(Color.TRANSPARENT);
                divider.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            FloatViewManager.getInstance().hideFloatView();
        }
    }

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

}
