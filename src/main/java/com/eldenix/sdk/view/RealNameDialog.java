/*
 * Collects a name and ID number, validates them locally in checkParams, and only then asks
 * AntiAddictionManager to verify them. On success the returned age is stored on the current user.
 * On failure a toast is shown and the dialog stays open. Views are bound in onCreate, so the
 * fields and listeners exist only once the dialog has been shown.
 */
package com.eldenix.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.eldenix.sdk.manager.AntiAddictionManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.ResourceMan;

/**
 * Desc: 实名认证
 *
 * Real-name entry dialog. Closing calls onCancel; a successful server check calls onConform.
 */
public class RealNameDialog extends Dialog implements View.OnClickListener{
    private ImageView iv_close;
    private EditText et_realname_name;
    private EditText et_realname_idcard;
    private Button btn_realname;

    private DialogDismissCallback dismissListener;
    /**
     * The caller's context, used for every toast; the verification request itself is made with
     * SdkAppManager's context.
     */
    private Context mContext;

    public interface DialogDismissCallback{
        void onCancel();
        void onConform();
    }

    public RealNameDialog(Context context){
        super(context, ResourceMan.getStyleId(context, SdkAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        initView();
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    private void initView(){
        setContentView(ResourceMan.getLayoutId(getContext(),SdkAppManager.getInstance().getResName("SDK_DIALOG_REALNAME")));
        iv_close = findViewById(ResourceMan.getResourceId(getContext(),"iv_close"));
        btn_realname = findViewById(ResourceMan.getResourceId(getContext(),"btn_realname"));
        et_realname_name = findViewById(ResourceMan.getResourceId(getContext(),"et_realname_name"));
        et_realname_idcard = findViewById(ResourceMan.getResourceId(getContext(),"et_realname_idcard"));

        // The close icon is forced visible whatever the layout sets, so the cancel path is
        // reachable.
        iv_close.setVisibility(View.VISIBLE);

        iv_close.setOnClickListener(this);
        btn_realname.setOnClickListener(this);

        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if(iv_close.getId() == v.getId()){
            pop();
        }else if(btn_realname.getId() == v.getId()){
            String realname = et_realname_name.getText().toString();
            // Input is taken as typed, without trimming, so leading or trailing spaces count
            // toward the length checks.
            String idcard = et_realname_idcard.getText().toString();
            if(checkParams(realname,idcard)){
                AntiAddictionManager.getInstance().realNameAuthRequest(SdkAppManager.getInstance().getContext(), realname, idcard, new RealNameAuthCallBack() {
                    @Override
                    public void authSuccess(ResultCode model) {
                        // On success the dialog is dismissed before the listener runs, and the
                        // fields are cleared afterwards so a reshown dialog starts empty. The user
                        // is adult from the age of 18 the server reports; optInt gives 0 when
                        // "age" is absent.
                        RealNameDialog.this.dismiss();
                        if(dismissListener != null){
                            dismissListener.onConform();
                        }

                        et_realname_name.setText("");
                        et_realname_idcard.setText("");
                        UserInformation.getInstance().getmUser().setAge(model.data.optInt("age"));
                        UserInformation.getInstance().getmUser().setAdult(model.data.optInt("age") >= 18);

                        CommonUtils.showToast(mContext,model.msg);
                    }
                    @Override
                    public void authFail(String msg) {
                        // On failure only a toast is shown; the dialog and the entered text stay
                        // as they are so the user can retry.
                        CommonUtils.showToast(mContext,msg);
                    }
                });
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own toast: empty name,
     * name longer than 8 chars, empty ID, then an ID length outside 15 to 18 inclusive. For
     * example, a 2-char name with a 16-char ID passes and returns true, while the same name with a
     * 14-char ID fails the last check and returns false.
     */
    private boolean checkParams(String realname, String idcard) {
        if (TextUtils.isEmpty(realname)) {
            CommonUtils.showToast(mContext,"请填写您的姓名");
        } else if (realname.length() > 8) {
            CommonUtils.showToast(mContext,"请填写您正确的姓名");
        } else if (TextUtils.isEmpty(idcard)) {
            CommonUtils.showToast(mContext,"请填写您的身份证号码");
        } else if (idcard.length() < 15 || idcard.length() > 18) {
            CommonUtils.showToast(mContext,"请检查身份证号码长度");
        } else {
            return true;
        }
        return false;
    }

    public void setDismissListener(DialogDismissCallback dismissListener){
        this.dismissListener = dismissListener;
    }

    private void pop(){
        if (dismissListener != null){
            dismissListener.onCancel();
        }
        dismiss();
    }
    /**
     * 实名认证请求回调
     */
    public interface RealNameAuthCallBack{
        /**
         * 认证成功
         */
        void authSuccess(ResultCode model);
        /**
         * Receives a plain message to show, whereas authSuccess gets the ResultCode whose data
         * carries the age.
         */
        void authFail(String msg);
    }
}
