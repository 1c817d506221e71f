/*
 * Drives the registration screen on top of the username and password fields its base class
 * provides. On setup it restores the agreement checkbox from AgreementManager and, if the username
 * box is empty, asks the server for a generated account and fills both fields. Pressing register,
 * or the keyboard's done action in the password field, checks the fields and the agreement and
 * then sends the registration. On success the activity is closed and the account and password are
 * shown in an AccountImageDialog. Back switches to the ACCOUNT fragment.
 */
package com.eldenix.sdk.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldenix.sdk.manager.AgreementManager;
import com.eldenix.sdk.manager.LoginManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.SdkCallback;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.SDKUtil;
import com.eldenix.sdk.view.AccountImageDialog;
import com.eldenix.sdk.view.AgreementDialog;

import org.json.JSONException;
import org.json.JSONObject;

// 注册
public class RegFragment extends BaseUserFragment {
    public static final String TAG = RegFragment.class.getSimpleName();
    private TextView tv_back;
    private Button btn_register;
    private TextView tv_register_service;
    private CheckBox cb_user_agreement;

    @Override
    public void initView() {
        super.initView();
        Logger.i(TAG, "initView");

        cb_user_agreement = (CheckBox) mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "cb_user_agreement"));
        tv_register_service = (TextView) mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_register_service"));
        btn_register = (Button) mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "btn_register"));
        tv_back = (TextView) mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_back"));

        tv_back.setVisibility(View.VISIBLE);
        tv_register_service.setClickable(true);

        tv_register_service.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        tv_back.setOnClickListener(this);

        // The keyboard's done action in the password field acts like tapping the register button.
        registerSoftInputDoneEvent(et_pwd, new SoftInputDoneEvent() {
            @Override
            public void doneEvent() {
                if (btn_register != null)
                    btn_register.performClick();
            }
        });
    }

    @Override
    public void initViewData() {
        super.initViewData();
        Logger.i(TAG, "initViewData");

        // The checkbox starts from the agreement state that AgreementManager keeps.
        cb_user_agreement.setChecked(AgreementManager.getInstance().isAgreementChecked());
        registerCleanEditText(et_username, "iv_clean");
        registerCleanEditText(et_pwd, "iv_clean2");
        et_username.setFocusable(true);
        et_username.requestFocus();

        requestAutoSetAccount();
    }

    private void requestAutoSetAccount() {
        // Only an empty username box triggers the request. The if has no braces and covers the
        // whole call.
        if (TextUtils.isEmpty(et_username.getText().toString()))
            LoginManager.getInstance().getAutoSetAccountRequest(getActivity(), new SdkCallback() {
                @Override
                public void onFinished(String msg) {
                    Logger.i("requestAutoSetAccount callback info:" + msg);
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        final String username = jsonObject.optString("userid");
                        final String password = jsonObject.optString("pwd");
                        // Nothing to fill once the user has left the screen.
                        if (!TextUtils.isEmpty(username) && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The empty check runs again when the Runnable executes, so a
                                    // username typed while the request was pending is not
                                    // replaced.
                                    if (TextUtils.isEmpty(et_username.getText().toString())) {
                                        et_username.setText(username);
                                        et_pwd.setText(password);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON leaves both fields as they are.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {

                }
            });
    }

    private void setAgreementChecked(boolean isChecked) {
        // The guard makes the agreement callback do nothing if the checkbox has not been bound
        // yet.
        if (cb_user_agreement != null)
            cb_user_agreement.setChecked(isChecked);
    }

    private boolean checkInfo(String username, String password) {
        // Checks run in the order username, password, agreement. The first failure shows its toast
        // and skips the later checks, and any failure returns false.
        if (TextUtils
                .isEmpty(username)) {
            SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getContext(), "sdk_account_empty"));
        } else if (TextUtils
                .isEmpty(password)) {
            SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getContext(), "sdk_pwd_empty"));
        } else if (!cb_user_agreement.isChecked()) {
            SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getContext(), "sdk_not_read_user_agreement"));
        } else {
            // 通过检查返回true，未通过检查返回false
            return true;
        }
        return false;
    }

    private void execute() {
        final String username = et_username.getText().toString();
        final String password = et_pwd.getText().toString();
        if (checkInfo(username, password)) {
            // Sends the typed values. Nothing is sent when checkInfo fails.
            LoginManager.getInstance().registerRequest(getActivity(), username, password,
                    new SdkCallback() {
                        // A failed registration leaves the screen open.
                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onFinished(String msg) {
                            // The activity, unless the user has left it, is finished first. The
                            // account dialog then runs on the SDK's stored context, which must be
                            // an Activity for the cast.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                            // isAutoSetAccount is true for any non-empty name, and checkInfo has
                            // already rejected an empty one. That leaves a non-null stored context
                            // as the only remaining condition for the dialog.
                            if (isAutoSetAccount(username) && SdkAppManager.getInstance().getContext() != null) {
                                ((Activity) SdkAppManager.getInstance().getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AccountImageDialog accountImageDialog =
                                                new AccountImageDialog(SdkAppManager.getInstance().getContext());
                                        accountImageDialog.showDialog();
                                        accountImageDialog.setAccountInfo(username, password);
                                        accountImageDialog.setTipsState(AccountImageDialog.STATE_SAVE_OK);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    @Override
    protected void cleanDone(String text) {
        super.cleanDone(text);
        // After a clear action on non-empty text, the password is also wiped so a stale
        // generated password is not left behind.
        if (isAutoSetAccount(text)) {
            et_pwd.setText("");
        }
    }

    private boolean isAutoSetAccount(String text) {
        // True for any non-empty text, whether it was typed or filled in from the server.
        return !TextUtils.isEmpty(text);
    }

    /**
     * 处理注册相关点击事件
     *
     * @param v 点击的view
     */
    @Override
    public void onClick(View v) {
        // The base class handles its clicks before this screen's views are checked.
        super.onClick(v);
        if (tv_back.getId() == v.getId()) {
            // Back switches to the ACCOUNT fragment, which SdkFragmentManager builds as a
            // LoginFragment.
            SdkFragmentManager.getInstance().goFragmentView(this, SdkFragmentManager.ACCOUNT);
        } else if (btn_register.getId() == v.getId()) {
            execute();
        } else if (iv_pwd_eye.getId() == v.getId()) {
            // Flips isPwdDisplay and applies the new state to the password field.
            isPwdDisplay = !isPwdDisplay;
            changePwdDisplayState(et_pwd, isPwdDisplay);
        } else if (tv_register_service.getId() == v.getId()) {
            // Confirming the agreement dialog ticks the checkbox, and cancelling leaves it as it
            // was.
            AgreementManager.getInstance().showAgreementView(getActivity(), new AgreementDialog.DialogDismissCallback() {
                @Override
                public void onConform() {
                    setAgreementChecked(true);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }
}
