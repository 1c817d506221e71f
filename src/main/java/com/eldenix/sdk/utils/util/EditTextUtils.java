/*
 * Lets a caller react to every edit of an EditText through a one-method callback that runs after
 * each change is applied.
 */
package com.eldenix.sdk.utils.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入框工具
 */
public class EditTextUtils {

    /**
     * 输入内容变化后回调
     */
    public static void addInputTextWatcher(EditText editText, final Callback callback) {
        // Only afterTextChanged forwards, and the callback gets no details, so it must read the
        // field itself. Each call adds another watcher, so registering twice fires the callback
        // twice.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                callback.callback();
            }
        });
    }

    public interface Callback {
        void callback();
    }
}
