/*
 * Keeps one FloatView for the app and decides when it may appear: the user must be logged in, the
 * show flag must be set, and the activity must be running. Each show call refreshes the static
 * screen size that FloatView reads, builds the view on first use, then posts startFloatView to the
 * main looper. Destroy posts a hide and drops the view so the next show builds a fresh one, while
 * hide keeps the view for reuse. FloatView calls back into updateWindow to move its popup.
 */
package com.eldenix.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.SDKUtil;
import com.eldenix.sdk.utils.util.ScreenUtils;

public class FloatViewManager{
    private FloatView floatView;
    // Debug tag
    private static final String TAG = FloatViewManager.class.getSimpleName();
    // Instance
    private volatile static FloatViewManager instance = null;
    /**
     * The static screen size is refreshed on each showFloatView call. FloatView reads screenWidth
     * to place and snap the logo, so the value is 0 until the first show.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    private boolean canShowFloat = true;
    /**
     * Double-checked locking; the volatile field makes the published instance visible to other
     * threads.
     */
    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }
    /**
     * 显示悬浮按钮
     */
    public void showFloatView(final Context context){
        Logger.printLog(TAG, "FloatViewManager showFloatView");
        if (!UserInformation.getInstance().isLogin()){
            Logger.printErrorLog(TAG, "Not Login, showFloatView FALSE");
            return;
        }

        if (!isCanShowFloat()){
            Logger.printErrorLog(TAG, "isCanShowFloat NO, showFloatView FALSE");
            return;
        }

        // These are set before construction because the FloatView constructor computes the
        // right-edge x from screenWidth.
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        // An existing view is reused, keeping its saved position and its handler.
        if(null == floatView){
            floatView = new FloatView(context);
        }

        // The view may already be built when this check fails; only the showing is skipped.
        boolean isRunning = SDKUtil.isActivityRunning(context);
        if (!isRunning){
            Logger.e(TAG, "Activity not running! showFloatView FALSE");
            return;
        }
            // Posting makes startFloatView run on the main thread. If context is not an Activity,
            // the cast throws and the error is logged.
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                            floatView.startFloatView((Activity)context);
                            } catch (Exception e) {
                                Logger.e("悬浮窗显示异常！");
                                e.printStackTrace();
                            }
                        }
                    });
    }

    public void notifyUpdate(){
        if (floatView!=null){
            floatView.notifyUpdate();
        }
    }

    /**
     * 停止悬浮窗逻辑，并销毁
     */
    public void destroyFloatView(){
        Logger.i("FloatWindowManager destroyFloatView");
        if (floatView!=null){
            // The field is cleared inside the posted task, after stopWatchDog and hideView have
            // run.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        floatView.stopWatchDog();
                        floatView.hideView();
                        floatView = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

    }

    /**
     * 隐藏悬浮按钮，不销毁
     */
    public void hideFloatView(){
        // The showing state is checked at call time, but the dismiss itself is posted, and the
        // view is kept for a later showFloatView.
        if (floatView!= null && floatView.isShowing()){
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                floatView.hideView();
                            } catch (Exception e) {
                                Logger.e("悬浮窗隐藏异常！");
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Replaces the managed view directly, bypassing the login and activity checks in
     * showFloatView.
     */
    public void initFloat(FloatView view){
        this.floatView = view;
    }
    /**
     * @return the canShowFloat
     */
    public boolean isCanShowFloat() {
        return canShowFloat;
    }

    /**
     * @param canShowFloat
     *            the canShowFloat to set
     */
    public void setCanShowFloat(boolean canShowFloat) {
        this.canShowFloat = canShowFloat;
    }

    // Update window property
    public void updateWindow(WindowManager.LayoutParams layoutParams) {
        if(null==floatView){
            Logger.printErrorLog(TAG, "isCanShowFloat NO, floatView is NULL,please init first!");
            return;
        }
        // Passing -1 leaves the popup's width and height unchanged, so only x and y change.
        floatView.update(layoutParams.x,layoutParams.y,-1,-1);

    }
}
