/*
 * Shared message codes, preference keys, timing and side values for the floating logo, plus the
 * lifecycle calls that FloatViewManager makes on it.
 */
package com.eldenix.sdk.floatview;

import android.app.Activity;

public interface IFloat {

	final static int MSG_STATIC_ALPHA_HIDE = 1000;
	final static int MSG_STATIC_FLOAT_CLICK = 1001;
	final static int MSG_STATIC_FLOAT_SHOW_TIPS = 1002;
	final static int MSG_STATIC_FLOAT_HIDE_TIPS = 1003;

	/**
	 * Preference keys for the saved height and side.
	 */
	final static String KEY_FLOAT_Y = "KEY_FLOAT_Y";
	final static String KEY_FLOAT_SIDE = "KEY_FLOAT_SIDE";
	/**
	 * In milliseconds; FloatView multiplies it by 7, so the auto-hide waits 3500ms.
	 */
	final static long FLOAT_STATE_CHECK_THRESHOLD = 500;
	final static int FLOAT_SHOW_SIDE_LEFT = 1;
	final static int FLOAT_SHOW_SIDE_RIGHT = 2;

	void startFloatView(Activity activity);
	void stopWatchDog();
	void hideView();
	void setTextTipVouchersCount(int vouchersHaveReceived);
	void notifyUpdate();

}
