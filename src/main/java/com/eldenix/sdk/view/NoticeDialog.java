/*
 * Shows a message dialog that the user closes only with its close icon or its OK button, and both
 * go through pop, which notifies the optional dismiss callback and then dismisses. The layout,
 * style and view ids are looked up by name at run time through ResourceMan, so the views exist
 * only after onCreate has run.
 */
package com.eldenix.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.ResourceMan;

public class NoticeDialog extends Dialog implements View.OnClickListener{
    public interface DialogDismissCallback {
        void onDismiss();
    }

    private ImageView iv_close;
    private TextView tv_msg;
    private Button btn_ok;

    private DialogDismissCallback dismissListener;

    public NoticeDialog(Context context) {
        // The theme id is resolved from the name SdkAppManager returns for this key.
        super(context,ResourceMan.getStyleId(context,SdkAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        initView();
        this.setCanceledOnTouchOutside(false);
        // With cancelling turned off, back presses and outside taps do not close the dialog, so
        // the click handler is the user's way out.
        this.setCancelable(false);
    }

    private void initView(){
        setContentView(ResourceMan.getLayoutId(getContext(),SdkAppManager.getInstance().getResName("SDK_DIALOG_NOTICE")));
        iv_close = findViewById(ResourceMan.getResourceId(getContext(),"iv_close"));
        tv_msg = findViewById(ResourceMan.getResourceId(getContext(),"tv_msg"));
        btn_ok = findViewById(ResourceMan.getResourceId(getContext(),"btn_ok"));

        btn_ok.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(iv_close.getId() == v.getId() || btn_ok.getId() == v.getId()){
            pop();
        }
    }

    private void pop(){
        if (dismissListener != null){
            // The callback runs before dismiss, while the dialog is still showing.
            dismissListener.onDismiss();
        }
        dismiss();
    }

    public void setDismissListener(DialogDismissCallback dismissListener){
        this.dismissListener = dismissListener;
    }

    public void setNoticeMsg(String noticeMsg){
        // tv_msg is assigned in initView, so a message set before the dialog is first created is
        // dropped; call this after show().
        if (tv_msg != null){
            tv_msg.setText(noticeMsg);
        }

    }



}
