/*
 * Builds a light-themed AlertDialog with a custom centred title and a left-aligned explanatory
 * message. The dialog is created once in the constructor and shown on demand. isOK is cleared each
 * time show runs and set when the user taps the single positive button, which also dismisses the
 * dialog.
 */
package com.eldenix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

public class AboutTrumpetDialog {

    private AlertDialog dialog;
    private boolean isOK = false;

    public AboutTrumpetDialog(Activity activity) {
        initDialog(activity);
    }

    private void initDialog(Activity activity) {
        TextView title = new TextView(activity);
        title.setText("关于小号");
        title.setPadding(10, 35, 10, 10);
        title.setTextColor(Color.DKGRAY);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(23);

        TextView message = new TextView(activity);
        message.setText("        解决同区服玩多个角色需要重复创建账号的问题,同时也避免账号过多不易记住。");

        message.setTextColor(Color.DKGRAY);
        message.setPadding(10, 35, 10, 10);
        message.setGravity(Gravity.LEFT);
        message.setTextSize(16);

        dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setView(message).setCustomTitle(title)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener's dialog parameter shadows the field but refers to the same
                        // dialog.
                        dialog.dismiss();
                        isOK = true;
                    }
                }).create();
    }

    public void show() {
        if (dialog != null) {
            isOK = false;
            dialog.show();

            // AlertDialog creates its buttons during show, so getButton returns them only after
            // the preceding call, which is why the styling comes after showing.
            Button pbutton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            pbutton.setTextSize(18);
            pbutton.setTextColor(Color.rgb(40, 141, 254));

            // Only a positive button is set; the negative one exists but stays hidden, so this styling
            // shows nothing.
            Button nbutton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            nbutton.setTextSize(18);
            nbutton.setTextColor(Color.rgb(40, 141, 254));
        }
    }
}
