/*
 * A singleton that keeps the user's agreement state and shows the agreement page. The checkbox
 * state lives in a field mirrored to ApplicationPrefUtils. A single AgreementDialog is reused
 * until destroyDialog drops it. showAgreementView stores the dismiss callback and then shows the
 * dialog with a URL made from the USER_AGREEMENT base plus "/" and a flag. Showing it also records
 * a preference that makes isFirst return false from then on.
 */
package com.eldenix.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.view.AgreementDialog;

public class AgreementManager {

    public static final String KEY_AGREEMENT_CHECKED = "KEY_AGREEMENT_CHECKED";

    public static final String KEY_AGREEMENT_FIRST_FLAG = "KEY_AGREEMENT_FIRST_FLAG";

    /**
     * This flag and the next one are appended as the last path segment of the agreement URL.
     */
    public static final int AGREEMENT_URL_FLAG_YSZC = 1;//平台用户隐私政策

    public static final int AGREEMENT_URL_FLAG_ZCXY = 2;//平台用户注册协议

    public static final String TAG = AgreementManager.class.getSimpleName();
    private static AgreementManager instance;

    private AgreementDialog agreementDialog;
    //记录协议勾选状态
    private boolean isAgreementChecked = ApplicationPrefUtils.getBoolean(SdkAppManager.getInstance().getContext(), KEY_AGREEMENT_CHECKED, false);
    private AgreementDialog.DialogDismissCallback callback;

    private AgreementManager() {
    }

    public static AgreementManager getInstance() {
        if (instance == null) {
            synchronized (AgreementManager.class) {
                if (instance == null) {
                    instance = new AgreementManager();
                }
            }
        }
        return instance;
    }

    /**
     * 显示用户协议弹窗 默认显示隐私政策
     *
     * @param context 上下文
     * @param agreementUrl 要显示的协议的URL，可直接使用getUserAgreementUrl()获取用户协议的URL
     */
    private void showAgreementDialog(Context context, String agreementUrl) {
        // The dialog is built once with the first context passed in; later calls reuse it whatever
        // context they pass, until destroyDialog clears it.
        if (agreementDialog == null)
            agreementDialog = new AgreementDialog(context);
        // If the dialog is already showing, the new URL and callback are not applied to it,
        // although the callback field has already been replaced.
        if (!agreementDialog.isShowing()) {
            agreementDialog.show();
            String url = agreementUrl;
            if (TextUtils.isEmpty(url))
                url = getUserAgreementUrl(AGREEMENT_URL_FLAG_YSZC); //默认加载用户隐私协议
            agreementDialog.loadUrl(url);
            agreementDialog.setDismissListener(callback);
            // Stores flag 1, which is exactly the value that makes isFirst return false
            // afterwards.
            ApplicationPrefUtils.setInt(SdkAppManager.getInstance().getContext(), KEY_AGREEMENT_FIRST_FLAG, AGREEMENT_URL_FLAG_YSZC);
        }

    }

    public void destroyDialog() {
        if (agreementDialog != null)
            agreementDialog.dismiss();
        agreementDialog = null;
    }
    /**
     * 获取用户协议URL
     * @param urlFlag 1:获取用户隐私政策URL
     *                2:获取用户注册协议URL
     */
    public String getUserAgreementUrl(int urlFlag) {
        // Flag 2, for example, gives the configured base followed by "/2".
        return UrlManager.getInstance().getUrlByName("USER_AGREEMENT") + "/" + urlFlag;
    }

    public boolean isAgreementChecked() {
        return isAgreementChecked;
    }

    /**
     * 判断是否第一次弹出协议
     */
    public boolean isFirst() {
        int firstFlag = ApplicationPrefUtils.getInt(SdkAppManager.getInstance().getContext(), KEY_AGREEMENT_FIRST_FLAG, 0);
        // The stored default is 0, so this is true until a dialog has been shown once and stored
        // flag 1.
        return firstFlag != AGREEMENT_URL_FLAG_YSZC;
    }



    public boolean isShowAgreementDialog() {
        return agreementDialog != null && agreementDialog.isShowing();
    }

    public void setAgreementChecked(boolean isChecked) {
        isAgreementChecked = isChecked;
        // Keeps the field and the stored preference in step, so a later singleton created in a new
        // process reads the same value.
        ApplicationPrefUtils.setBoolean(SdkAppManager.getInstance().getContext(), KEY_AGREEMENT_CHECKED, isChecked);
    }

    /**
     * 显示协议
     * 默认显示隐私政策协议
     * @param context  上下文
     * @param callback 协议页关闭时候回调
     */
    public void showAgreementView(Context context, AgreementDialog.DialogDismissCallback callback) {
        showAgreementView(context, callback, getUserAgreementUrl(AGREEMENT_URL_FLAG_YSZC));
    }

    /**
     * 显示协议
     *
     * @param context  上下文
     * @param callback 协议页关闭时候回调
     * @param url      要显示的协议URL
     */

    public void showAgreementView(Context context, AgreementDialog.DialogDismissCallback callback, String url) {
        // 添加Dialog的关闭监听，关闭同时执行回调
        this.callback = callback;
        // 显示协议
        showAgreementDialog(context, url);
    }
}
