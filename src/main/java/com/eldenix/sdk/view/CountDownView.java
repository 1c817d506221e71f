/*
 * A verification-code button that counts down 60 seconds in one-second ticks and shows the seconds
 * left. It stays disabled until the timer ends, when reset makes it clickable again. Callers use
 * prepareCountDownTime to show the prompt disabled, startCountDownTime to run the timer and
 * cancelCountDownTime to stop it. The static isSendCodeValid flag is set false on each tick and
 * true by reset.
 */
package com.eldenix.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.DateTimeUtil;
import com.eldenix.sdk.utils.util.ResourceMan;

public class CountDownView extends FrameLayout {
    private static final long COUNTDOWN_INTERVAL = 1 * 1000;
    private static final long MILLIS_IN_FUTURE = 60 * 1000;

    private RoundTextView mTextView;
    private MyCountDownTimer mMyCountDownTimer;
    private Context mContext;
    private float textSize = 12f;

    /**
     * Being static, it is shared by every instance: a countdown running in any one of them makes
     * it false for all.
     */
    public static boolean isSendCodeValid = true;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // The layout's root view must be a RoundTextView, or this cast fails.
        mTextView = (RoundTextView) LayoutInflater.from(context).
                inflate(ResourceMan.getLayoutId(mContext,
                        SdkAppManager.getInstance().getResName("SDK_COUNT_DOWN_LAYOUT")), null);
        addView(mTextView);
    }

    /**
     * Stops the ticks without calling reset, so the last seconds text, the disabled state and a
     * false isSendCodeValid all remain.
     */
    public void cancelCountDownTime() {
        if (mMyCountDownTimer != null) {
            mMyCountDownTimer.cancel();
        }
    }

    public void prepareCountDownTime() {
        mTextView.setTextSize(textSize);
        mTextView.setText(ResourceMan.getStringId(mContext,
                SdkAppManager.getInstance().getResName("SDK_GET_VERIFY_CODE")));
        setEnabled(false);
    }

    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTextView.setTextSize(textSize);
            mTextView.setTextColor(Color.parseColor("#86a6cb"));
            isSendCodeValid = false;

            // The remaining milliseconds go through DateTimeUtil.getSecond to give the number
            // shown before the seconds suffix.
            mTextView.setText(DateTimeUtil.getSecond(millisUntilFinished) + "秒");
        }

        @Override
        public void onFinish() {
            reset();
        }
    }

    public void reset() {
        mTextView.setTextSize(textSize);
        mTextView.setText(ResourceMan.getStringId(mContext,
                SdkAppManager.getInstance().getResName("SDK_GET_VERIFY_CODE")));
        mTextView.setTextColor(Color.parseColor("#86a6cb"));
        setEnabled(true);
        isSendCodeValid = true;
    }

    /**
     * Keeps the inner text view and the background in step with the enabled state, using the on
     * icon when enabled and the off icon when disabled.
     */
    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        mTextView.setEnabled(enable);
        if (enable) {
            setBackgroundResource(ResourceMan.getDrawableId(mContext, "sdk_icon_getcode_on"));
        } else {
            setBackgroundResource(ResourceMan.getDrawableId(mContext, "sdk_icon_getcode_off"));
        }
    }

    public void startCountDownTime() {
        mMyCountDownTimer = new MyCountDownTimer(MILLIS_IN_FUTURE, COUNTDOWN_INTERVAL);
        mMyCountDownTimer.start();
    }
}
