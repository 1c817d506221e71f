/*
 * Shared base for screens that take a username and password. initView finds et_username, et_pwd
 * and an optional eye icon, registers this class as the TextWatcher of both fields and starts with
 * the password masked. Helpers that subclasses call after initView add clear buttons that show
 * only while their field has text, a keyboard Done hook that hides the keyboard and then runs a
 * callback, and a focus request. Subclasses replace the empty onClick, cleanDone and text-watcher
 * methods to react to these events.
 */
package com.eldenix.sdk.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenix.sdk.utils.util.EditTextUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;

public class BaseUserFragment extends BaseFragment implements  TextWatcher{

    protected EditText et_username;
    protected EditText et_pwd;
    protected ImageView iv_pwd_eye;

    /**
     * Starting state passed to changePwdDisplayState in initView; false means the password opens
     * masked.
     */
    protected boolean isPwdDisplay= false;

    @Override
    public void initView() {
        // ImageView 用户密码看看
        iv_pwd_eye = (ImageView) mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"iv_pwd_eye"));

        // The eye icon is optional and a null one is tolerated here. et_username and et_pwd must
        // exist in the layout, because they are used without a check below.
        if(iv_pwd_eye !=null)  iv_pwd_eye.setOnClickListener(this);

        // username
        et_username = (EditText)mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"et_username"));
        // pwd
        et_pwd = (EditText)mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"et_pwd"));

        et_username.addTextChangedListener(this);
        et_pwd.addTextChangedListener(this);


        changePwdDisplayState(et_pwd,isPwdDisplay);


    }

    /**
     * 改变密码显示状态
     * @param isPwdDisplay
     */
    public void changePwdDisplayState(EditText pwd_et , boolean isPwdDisplay){

        // Without the eye icon this returns early, so the password field's masking is also left
        // unchanged.
        if(pwd_et== null || iv_pwd_eye ==null)return;

        if(isPwdDisplay){
            iv_pwd_eye.setImageResource(ResourceMan.getDrawableId(getContext(), "sdk_icon_eye_on"));
            pwd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Setting the selection to the text length puts the caret back at the end after the
            // transformation method is swapped. For example, with "abc123" the caret is placed at
            // index 6. The same step runs in both branches.
            pwd_et.setSelection(pwd_et.getText().toString().length());
        }else{
            iv_pwd_eye.setImageResource(ResourceMan.getDrawableId(getContext(),"sdk_icon_eye_off"));
            pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwd_et.setSelection(pwd_et.getText().toString().length());

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
    }



    /**
     * Hook that runs after a clear button empties its field. It receives the text the field held
     * before clearing and does nothing here.
     */
    protected void cleanDone(String cleanStr){}



    /**
     *注册清理文本按钮
     * @param cleanResStr
     */
    public void registerCleanEditText(final EditText editText, final String cleanResStr){

        // Nothing is registered for a null field or an empty resource name. Only the empty name is
        // logged.
        if(editText==null)return;

        if(TextUtils.isEmpty(cleanResStr)){
            Logger.e("registerCleanEditText fail! cleanResStr is NULL!");
            return;
        }
        // The clear button is looked up by resource name inside mContentView. If no view is found,
        // the method returns without registering anything.
        final View view = mContentView.findViewById(ResourceMan.getResourceId(getActivity(),cleanResStr));
        if(view!=null) {

            // The starting visibility matches the field's current text: a prefilled "abc" shows
            // the button, and an empty field hides it with GONE.
            String text = editText.getText().toString();
            if(text.length() <=0){
                view.setVisibility(View.GONE);
            }else{
                view.setVisibility(View.VISIBLE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.i("cleanResStr:"+cleanResStr+",click!");

                    // The old text is read before the field is cleared, so cleanDone receives what
                    // the user removed.
                    String oldText = editText.getText().toString();

                    if(editText!=null) editText.setText("");

                    cleanDone(oldText);
                }
            });

            /**
             * 输入文本后触发的事件
             */
            EditTextUtils.addInputTextWatcher(editText, new EditTextUtils.Callback() {

                @Override
                public void callback() {
                    // After each text change, visibility is worked out again from the whole text,
                    // so typing the first character shows the button and deleting the last one
                    // hides it.
                    String text = editText.getText().toString();
                    if(text.length() <=0){
                        view.setVisibility(View.GONE);
                    }else{
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Does nothing if the field or the callback is null. Otherwise it sets the field's
     * editor-action listener, which replaces any listener set on it before.
     */
    public void registerSoftInputDoneEvent(EditText view , SoftInputDoneEvent softInputDoneEvent){
        if(view!=null && softInputDoneEvent !=null){
            view.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only IME_ACTION_DONE is handled. Returning true consumes the action, while
                    // returning false for any other action leaves the default handling in place.
                    if(actionId == EditorInfo.IME_ACTION_DONE){

                        // 隐藏软键盘
                        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                v.getWindowToken(),
                                0);

                        // The keyboard is hidden before the callback runs, so any work the
                        // callback starts happens with the keyboard already closed.
                        softInputDoneEvent.doneEvent();
                        return true;
                    }
                    return false;
                }

            });
        }

    }



    /**
     * 让输入框获取焦点
     */
    public void requestFocus(EditText editText){
        if(editText !=null){
            // The field is made focusable first, so requestFocus can still succeed on a field that
            // was set non-focusable.
            editText.setFocusable(true);
            editText.requestFocus();
        }
    }

    /**
     * Package-private callback that registerSoftInputDoneEvent runs when the Done key is pressed.
     */
    interface SoftInputDoneEvent{
        void doneEvent();
    }
}
