/*
 * Login screen with two modes, account with password and phone with SMS code. The static
 * currentLoginType selects the mode, and every instance shares it. initView wires every view to
 * this class's onClick. initViewData runs on each entry: it restores the agreement checkbox, loads
 * saved accounts with the newest first into the fields and a drop-down list, and shows the current
 * mode's panel. The login button, or Done on the password or code keyboard, validates the input
 * and calls LoginManager for that mode. On success the host activity is closed. The phone mode
 * requests SMS codes through CodeManager, starts a countdown, and remembers the last phone number
 * used to log in.
 */
package com.eldenix.sdk.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldenix.sdk.manager.AccountManager;
import com.eldenix.sdk.manager.AgreementManager;
import com.eldenix.sdk.manager.CodeManager;
import com.eldenix.sdk.manager.LoginManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.SdkCallback;
import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.model.Account;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.SDKUtil;
import com.eldenix.sdk.utils.util.ScreenUtils;
import com.eldenix.sdk.utils.util.SoftKeyBordUtils;
import com.eldenix.sdk.view.AccountListAdapter;
import com.eldenix.sdk.view.AgreementDialog;
import com.eldenix.sdk.view.CountDownView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginFragment extends BaseUserFragment implements AdapterView.OnItemClickListener{

    /**
     * Tag passed to Logger in initView and initViewData.
     */
    public static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * 登录方式 ： 账号登录
     */
    public static int LOGIN_TYPE_ACCOUNT = 1;
    /**
     * 登录方式 ： 手机登录
     */
    public static int LOGIN_TYPE_PHONE = 2;

    /**
     * 当前登录方式
     */
    public static int currentLoginType = LOGIN_TYPE_ACCOUNT;

    private CheckBox cb_user_agreement;//用户协议

    private TextView tv_register_service;//注册服务

    // 注册按钮
    private Button btn_register;
    // 登录按钮
    private Button btn_login;

    /**
     * 初始化账号的高度
     */
    protected int ACCOUNT_LISTITEM_HEIGHT = 39;


    /**
     * After initAccountData runs, index 0 holds the most recently used account. The drop-down
     * adapter, the delete callback and onItemClick all use positions in this list.
     */
    protected List<Account> accountInfo = new ArrayList<Account>();

    protected ImageView iv_account_list;


    /**
     * Created lazily on the first showAccountListPop call and then kept and reused.
     */
    protected PopupWindow listViewPopupWindow;

    // 切换登陆方式用的view
    private View  ll_switch_nav_index_account;
    private View  ll_switch_nav_index_phone;
    //切换方式点击后 导航线
    private View v_switch_nav_index_account;
    private View v_switch_nav_index_phone;
    // 普通登录 - 账号登录
    private View ll_normal_login_account;

    // 普通登录 - 手机号快速登录
    private View ll_normal_login_phone;

    // 手机号登录 - 输入手机号码
    private EditText et_phone;
    // 手机号登录 - 输入手机验证码
    private EditText et_phone_code;


    // 获取短信验证码按钮
    private CountDownView count_down_view;

    /**
     * Shadows the field of the same name in BaseUserFragment; onClick toggles this copy, starting
     * from false, as the screen opens with the password masked.
     */
    private boolean isPwdDisplay=false;

    /**
     * Link that opens the find-password web page.
     */
    private TextView tv_go_find_pwd;

    ///////////////////////////////////////////////////  override
    @Override
    public void initView() {
        // Must run first, because it finds et_username, et_pwd and iv_pwd_eye, which are used
        // below and in onClick.
        super.initView();
        Logger.i(TAG,"initView");

        cb_user_agreement = (CheckBox)mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"cb_user_agreement"));

        tv_register_service=(TextView)mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"tv_register_service"));

        // 注册按钮
        btn_register = (Button)mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"btn_register"));
        // 登录按钮
        btn_login = (Button) mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"btn_login"));
        // 账号列表
        iv_account_list = (ImageView)mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"iv_account_list"));

        // 切换登录方式
        ll_switch_nav_index_account=mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"ll_switch_nav_index_account"));
        ll_switch_nav_index_phone = mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"ll_switch_nav_index_phone"));

        // 切换后的导航线
        v_switch_nav_index_account = mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"v_switch_nav_index_account"));
        v_switch_nav_index_phone   = mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"v_switch_nav_index_phone"));
        // 手机登录输入的手机号码
        et_phone = (EditText) mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"et_phone"));

        // 手机登录输入的验证码
        et_phone_code = (EditText) mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"et_phone_code"));
        // 获取验证码
        count_down_view = (CountDownView) mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"count_down_view"));

        // 账号登录
        ll_normal_login_account = mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"ll_normal_login_account"));


        // 手机号登录
        ll_normal_login_phone = mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"ll_normal_login_phone"));

        // 找回密码
        tv_go_find_pwd = (TextView)mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"tv_go_find_pwd"));


        // 用户协议 注册服务
        tv_register_service.setClickable(true);

        // Every clickable view here shares onClick, which tells them apart by comparing view ids.
        tv_register_service.setOnClickListener(this);

        btn_register.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        iv_account_list.setOnClickListener(this);

        ll_switch_nav_index_account.setOnClickListener(this);
        ll_switch_nav_index_phone.setOnClickListener(this);

        count_down_view.setOnClickListener(this);
        tv_go_find_pwd.setOnClickListener(this);

        // Pressing Done on the password keyboard acts like tapping login, so it goes through the
        // same validation and mode dispatch.
        registerSoftInputDoneEvent(et_pwd, new SoftInputDoneEvent() {
            @Override
            public void doneEvent() {
                if(LoginFragment.this.btn_login!=null){
                    btn_login.performClick();
                }
            }
        });
        // The same applies to the SMS code field in phone mode.
        registerSoftInputDoneEvent(et_phone_code, new SoftInputDoneEvent() {
            @Override
            public void doneEvent() {
                if(LoginFragment.this.btn_login!=null){
                    btn_login.performClick();
                }
            }
        });

    }

    @Override
    public void initViewData() {
        // This runs on every onCreateView, so the checkbox, the account list and the visible mode
        // are reloaded each time the user returns to the screen.
        super.initViewData();

        Logger.i(TAG,"initViewData");

        //用户协议勾选状态
        cb_user_agreement.setChecked(AgreementManager.getInstance().isAgreementChecked());

        //初始化账号列表
        initAccountData();

        //切换登录方式
        switchLoginTypeView(currentLoginType);

    }

    /**
     * Only executePhoneReq calls this check. Account login does not require the agreement box to
     * be ticked.
     */
    private boolean checkAgreement(){
        if (!cb_user_agreement.isChecked()) {
            SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(),"sdk_not_read_user_agreement"));
            return false;
        }
        return true;
    }


    /**
     * The username is checked before the password, so at most one toast is shown, and it is about
     * the first empty field.
     */
    private boolean checkInfo(String username,String pwd) {

        if (TextUtils.isEmpty(username)) {
            SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(),"sdk_account_empty"));
            return false;
        }

        if (TextUtils.isEmpty(pwd)) {
            SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(),"sdk_pwd_empty"));
            return false;
        }

        return true;
    }

    /**
     * 验证手机号参数
     * @param phoneNum
     * @return
     */
    private boolean checkPhoneInfo(String phoneNum){

        if( TextUtils.isEmpty(phoneNum)) {
            SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(),"sdk_phone_empty"));
            return false;
        }else{

            // Spaces are removed before counting, and only the length is checked. For example,
            // "123 4567 8901" becomes 11 characters and passes, while a 10-character number shows
            // sdk_phone_error.
            if (phoneNum.replace(" ", "").length() != 11) {
                SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(),"sdk_phone_error"));
                return false;
            }
        }
        return true;
    }

    /**
     * 账号登录请求
     */
    private void executeAccountReq(){
        // Both values are read at click time, so they include any edits made after the fields were
        // prefilled.
        final String username = et_username.getText().toString();
        final String pwd = et_pwd.getText().toString();
        if(checkInfo(username, pwd)){

            // A successful login closes the host activity. onFailure is empty, so on failure the
            // screen stays open with the input untouched.
            SdkCallback sdkCallback = new SdkCallback() {
                @Override
                public void onFinished(String res) {
                    // The user may have left the screen before the answer.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onFailure() {

                }
            };

            // 密码不少于32位表示是快速登录
            if(pwd.length() >= 32){
                // initAccountData fills et_pwd with a saved account's token. A prefilled token of
                // 32 or more characters therefore takes this path, while a typed password such as
                // "abc123" takes the normal path.
                LoginManager.getInstance().quickLoginRequest(getActivity(), username,
                        pwd, sdkCallback);
            }else{
                LoginManager.getInstance().normalLoginRequest(getActivity(), username,
                        pwd, sdkCallback);
            }

        }
    }

    /**
     * 手机登录请求
     */
    private void executePhoneReq(){

        final String phoneNum = et_phone.getText().toString();
        // The code is not checked locally. The || stops at the first failure, so an invalid phone
        // number shows only the phone toast and never the agreement toast.
        String phoneCode = et_phone_code.getText().toString();

        if(!checkPhoneInfo(phoneNum) || !checkAgreement() ) {
            return;
        }

        LoginManager.getInstance().phoneLoginRequest(getActivity(), phoneNum, phoneCode, new SdkCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onFinished(String result) {

                // The number is stored only after a successful login. switchLoginTypeView reads it
                // back to prefill et_phone.
                ApplicationPrefUtils.setString(et_phone.getContext().getApplicationContext(),"KEY_LOGIN_PHONE", phoneNum);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode(String phoneNum) {
        /**
         * 可以发送验证码时进入
         */
        if( count_down_view.isEnabled()
                && CountDownView.isSendCodeValid){
            /**
             * 向服务器发送短信验证码的请求
             */
            sendSMSRequest(phoneNum);
        }
    }

    private void sendSMSRequest(String phoneNum){

        // The number is checked again here because the countdown view reaches this method straight
        // from a click.
        if(!checkPhoneInfo(phoneNum)){
            return;
        }
        CodeManager.getInstance().getSMSCode(getActivity(),phoneNum, new SdkCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onFinished(String result) {
                // The countdown starts only after the server call succeeds, so a failed request
                // leaves the button ready to use again.
                startCountDown();
                requestFocus(et_phone_code);

                // The Handler uses the looper of the thread that runs onFinished. After 200 ms the
                // keyboard is toggled for the code field that just got focus. getContext() returns
                // null once the fragment is detached, and the catch absorbs the exception that
                // follows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager;
                        try{
                            inputMethodManager = (InputMethodManager)LoginFragment.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                },200);
            }
        });
    }

    /**
     * Called when the agreement dialog is confirmed. The null check covers a call that happens
     * before initView.
     */
    private void setAgreementChecked(boolean val){
        if(cb_user_agreement!=null)
            cb_user_agreement.setChecked(val);
    }

    /**
     * 验证码发送成功后开启计时
     */
    private void startCountDown (){
        // prepareCountDownTime is always called right before startCountDownTime.
        if(count_down_view!=null){
            count_down_view.prepareCountDownTime();
            count_down_view.startCountDownTime();
        }
    }



    /**
     * 切换登录方式
     */
    private void switchLoginTypeView(int loginType){

        Logger.i("currentLoginType ==> "+loginType );
        // Any value other than LOGIN_TYPE_PHONE shows the account panel. The underlines use
        // INVISIBLE, which keeps their space, while the panels use GONE.
        if (loginType == LOGIN_TYPE_PHONE) {
            v_switch_nav_index_account.setVisibility(View.INVISIBLE);
            v_switch_nav_index_phone.setVisibility(View.VISIBLE);
            ll_normal_login_account.setVisibility(View.GONE);
            ll_normal_login_phone.setVisibility(View.VISIBLE);


            // Clear buttons are registered for the panel being shown each time the mode is
            // switched to.
            registerCleanEditText(et_phone,"iv_clean3");
            registerCleanEditText(et_phone_code,"iv_clean4");


            // After 200 ms on the main thread, et_phone is replaced with the last stored login
            // phone, or an empty string if none is stored. This overwrites anything typed in that
            // time.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String phone = ApplicationPrefUtils.getString(SdkAppManager.getInstance().getContext(),"KEY_LOGIN_PHONE","");
                    et_phone.setText(phone);

                }
            },200);


        }else{
            v_switch_nav_index_account.setVisibility(View.VISIBLE);
            v_switch_nav_index_phone.setVisibility(View.INVISIBLE);
            ll_normal_login_account.setVisibility(View.VISIBLE);
            ll_normal_login_phone.setVisibility(View.GONE);


            registerCleanEditText(et_username,"iv_clean");
            registerCleanEditText(et_pwd, "iv_clean2");
        }

        // Stores the mode that was just shown under KEY_LOGIN_TYPE.
        ApplicationPrefUtils.setInt(getActivity(),"KEY_LOGIN_TYPE",loginType);
    }
    //////////////////////////////////////////////////////   account list

    /**
     * 初始化账号列表
     */
    protected void initAccountData(){
        accountInfo = AccountManager.getInstance().getAccountsList(getActivity());
        Collections.reverse(accountInfo);/****  倒序一下 自动登录显示最近登录的 ***/
        // With 0 accounts the arrow is hidden and the fields stay as they are. With 1 the arrow is
        // hidden and that account is filled in. With 3 the arrow shows and the newest account is
        // filled in.
        int accountNum = accountInfo.size();

        if(accountNum <=1){
            iv_account_list.setVisibility(View.GONE);
        } else{
            iv_account_list.setVisibility(View.VISIBLE);
        }
        if (accountNum > 0){
            et_username.setText(accountInfo.get(0).getName());
            // The stored token goes into the password field, and its length then decides between
            // quick and normal login in executeAccountReq.
            et_pwd.setText(accountInfo.get(0).getToken());
            et_username.setSelection(accountInfo.get(0).getName().length());
            // The token is always shown masked here, whatever the eye state was before.
            changePwdDisplayState(et_pwd,false);
        }
    }

    /**
     * 初始化账号下拉列表
     */
    protected void initPopWindow(){
        // The layout name comes from SdkAppManager.getResName, and the layout is inflated without
        // a parent, for use as the popup's content.
        View view = LayoutInflater.from(getActivity()).inflate(
                ResourceMan.getLayoutId(getActivity(),SdkAppManager.getInstance().getResName("SDK_POP_ACCOUNT_LIST")), null);
        ListView listView = (ListView) view.findViewById(ResourceMan.getResourceId(getActivity(),"lv_account_list"));
        listView.setAdapter(new AccountListAdapter(getActivity(), accountInfo,new AccountListAdapter.Callback() {
            @Override
            public void delete(int position) {
                // Deleting an account clears the fields if it is the account being shown, removes
                // it from storage and from accountInfo, and resizes the popup. When one account or
                // none is left, the popup closes, the arrow hides, and the fields are refilled
                // from position 0.
                Account delAccount = accountInfo.get(position);
                if (accountInfo != null && accountInfo.size() > 0) {
                    Logger.d("del account:"+delAccount.getName());
                    String displayName = et_username.getText().toString().trim();
                    if (delAccount.getName().equals(displayName)) {
                        Logger.i("检测到删除的和显示的帐号一致："+displayName);
                        et_username.setText("");
                        et_pwd.setText("");
                    }
                    AccountManager.getInstance().removeAccount(getContext(), delAccount);
                    accountInfo.remove(delAccount);
                    // For example, going from 4 accounts to 3 keeps three rows, and going from 3
                    // to 2 shrinks the popup to two rows.
                    updatePopupWindowHeight();
                    //当小于一个用户时，立刻将箭头隐藏，否则还有一个箭头可以点开，无数据显示
                    if (accountInfo.size() <= 1) {
                        if (listViewPopupWindow != null) {
                            listViewPopupWindow.dismiss();
                        }
                        iv_account_list.setVisibility(View.GONE);
                        //刷新最后一条记录
                        Account newAccount = accountInfo.get(0);
                        et_username.setText(newAccount.getName());
                        et_pwd.setText(newAccount.getToken());
                    } else {
                        //显示所有用户
                        iv_account_list.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void empty() {
                // When the adapter reports that the list is empty, the fields are cleared and the
                // popup is closed.
                et_username.setText("");
                et_pwd.setText("");
                listViewPopupWindow.dismiss();
            }
        }));
        // A tapped row is handled by onItemClick, which fills both fields from the same position.
        listView.setOnItemClickListener(this);

        // 创建一个PopuWidow对象
        listViewPopupWindow = new PopupWindow(listView, et_username.getWidth(), ACCOUNT_LISTITEM_HEIGHT,true);
        // The content becomes the inflated root that holds the list, in place of the bare ListView
        // passed to the constructor.
        listViewPopupWindow.setContentView(view);
        listViewPopupWindow.setTouchable(true);

        // Closing the popup in any way restores the field background and the down arrow that
        // showAccountListPop changed.
        listViewPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(et_username!=null){
                    et_username.setBackgroundResource(ResourceMan.getDrawableId(getContext(), "sdk_edittext_bg"));
                    iv_account_list.setImageResource(ResourceMan.getDrawableId(getContext(), "sdk_account_list_down"));
                }
            }
        });

        updatePopupWindowHeight();
    }

    @Override
    public void onClick(View v) {

        // Calls the empty handler in BaseUserFragment before dispatching here.
        super.onClick(v);

        // The branches compare view ids in order, and the first match wins. Each branch handles
        // one control.
        if(btn_login.getId() == v.getId()) {
            if(currentLoginType == LOGIN_TYPE_PHONE){
                executePhoneReq();
            }else{
                executeAccountReq();
            }

        }
        else if(iv_account_list.getId() == v.getId()){
            showAccountListPop(et_username);
        }
        else if(btn_register.getId() == v.getId()){

            SdkFragmentManager.getInstance().goFragmentView(this, SdkFragmentManager.ACCOUNT_REG);
        }
        else if(iv_pwd_eye.getId() == v.getId()){
            // Toggles this class's own isPwdDisplay field, so each tap flips the masking.
            isPwdDisplay =  !isPwdDisplay;
            changePwdDisplayState(et_pwd,isPwdDisplay);
        }
        else if(ll_switch_nav_index_account.getId() == v.getId()){

            // The static mode is set before the view switch, so later login clicks and later
            // entries use the same mode.
            currentLoginType = LOGIN_TYPE_ACCOUNT;
            switchLoginTypeView(LOGIN_TYPE_ACCOUNT);
        }
        else if(ll_switch_nav_index_phone.getId() == v.getId()) {
            currentLoginType = LOGIN_TYPE_PHONE;
            switchLoginTypeView(LOGIN_TYPE_PHONE);
        }
        else if(count_down_view.getId() == v.getId()){

           // The phone number is read when the code button is tapped, and getVerifyCode sends the
           // request only while the countdown view allows it.
           getVerifyCode(et_phone.getText().toString());
        }
        else if(tv_register_service.getId() == v.getId()){
            // Confirming the agreement dialog ticks the checkbox; cancelling it leaves the
            // checkbox as it was.
            AgreementManager.getInstance().showAgreementView(getActivity(), new AgreementDialog.DialogDismissCallback() {

                @Override
                public void onConform() {
                    setAgreementChecked(true);
                }

                @Override
                public void onCancel() {

                }
            });
        }else if(tv_go_find_pwd.getId() == v.getId()){
            //FIND_PWD_URL
            String url = UrlManager.getInstance().getUrlByName("FIND_PWD_URL");
            // The web view opens with the find-password URL looked up by name and a fixed title.
            UrlManager.getInstance().startWebView(getActivity(),url,"找回密码",null);
        }
    }

    //////////////////////////////////////////////////////   account list event

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The popup is closed first, and its dismiss listener restores the field styling before
        // the fields are filled.
        listViewPopupWindow.dismiss();

        // position is an index into accountInfo, which is in newest-first order, the same order
        // the adapter shows.
        et_username.setText(accountInfo.get(position).getName());

        et_pwd.setText(accountInfo.get(position).getToken());
    }

    /**
     * 显示用户列表
     *
     * @param v
     */
    protected void showAccountListPop(EditText v) {
        // The popup is built the first time it is needed.
        if (listViewPopupWindow == null) {
            initPopWindow();
        }

        // A tap while the popup is showing closes it. So does a null field or a list of fewer than
        // two accounts.
        if (v == null || listViewPopupWindow.isShowing() || accountInfo.size() < 2) {
            // 关闭弹窗
            listViewPopupWindow.dismiss();
        } else {
            // 隐藏输入法
            SoftKeyBordUtils.closeKeyboard(v, getActivity());
            // 显示弹窗
            // Waits 100 ms so the keyboard closes before the drop-down is placed under the field.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    et_username.setBackgroundResource(ResourceMan.getDrawableId(getContext(), "sdk_edittext_half_top_bg"));
                    iv_account_list.setImageResource(ResourceMan.getDrawableId(getContext(), "sdk_account_list_up"));
                    // Switches the field and arrow to their open-list look, then shows the popup
                    // under the field, offset upward by 3 pixels.
                    listViewPopupWindow.showAsDropDown(v,0,-3);
                }
            }, 100);

        }
    }

    /**
     * Does nothing until the popup exists. The popup shows at most three rows of
     * ACCOUNT_LISTITEM_HEIGHT dp: 2 accounts give 78 dp, 5 give 117 dp, and a null list gives one
     * row. The dp value is converted to pixels before it is applied.
     */
    protected void updatePopupWindowHeight(){
        int accountHeight;
        if(listViewPopupWindow!=null){
            if(accountInfo == null){
                accountHeight = ACCOUNT_LISTITEM_HEIGHT;
            }else if(accountInfo.size() >= 3){
                accountHeight = ACCOUNT_LISTITEM_HEIGHT * 3;//最多显示3个记录
            }else{
                accountHeight = ACCOUNT_LISTITEM_HEIGHT * accountInfo.size();
            }
            accountHeight = ScreenUtils.dip2px(getContext(), accountHeight);/**转换成合适的高度*/

            Logger.i("popwindow accountHeight:"+accountHeight+",size:"+accountInfo.size());
            listViewPopupWindow.setHeight(accountHeight);
            listViewPopupWindow.setFocusable(true);
            // A popup that is already open is resized at once, so deletions shrink it without
            // reopening it.
            if(listViewPopupWindow.isShowing()){
                listViewPopupWindow.update(et_username.getWidth(),accountHeight);
            }
        }
    }

}
