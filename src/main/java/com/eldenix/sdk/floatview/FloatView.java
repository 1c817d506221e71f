/*
 * Shows a draggable logo button in a PopupWindow over the host activity's content view. It snaps
 * the logo to the left or right screen edge and saves the side and height in app preferences.
 * Touches on the logo drive updateViewPosition, which moves the window through
 * FloatViewManager.updateWindow, while a short tap posts a click message that opens a FloatDialog.
 * After each release, and whenever the view is started, a delayed message shrinks the logo and
 * slides it half off its edge, unless a later move or click has cleared it first. The static flag,
 * the touch coordinates, mParams and the shared handler are the state these paths read and write;
 * the handler runs on the main looper.
 */
package com.eldenix.sdk.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.SDKUtil;
import com.eldenix.sdk.utils.util.ScreenUtils;

/**
 * Construction needs an Activity context and FloatViewManager.screenWidth already set, because the
 * view casts the context and computes the right-edge x from that width.
 */
public class FloatView extends PopupWindow implements IFloat{
    private static final String TAG = FloatView.class.getSimpleName();
    /**
     * Holds the window position that every path reads and writes; only x and y reach the popup,
     * through FloatViewManager.updateWindow, which keeps the current size.
     */
    private WindowManager.LayoutParams mParams;
    private View mFloatLayout;
    private Context mContext;
    private ViewGroup mParentView;  // add popupWindow in this parent view!
    /**
     * The InView values are the touch offset inside the logo, the InScreen values are the latest
     * raw point, and the DownInScreen values are the press point.
     */
    private float xInView, xInScreen, xDownInScreen;    // describe touch x pos
    public float yInView, yInScreen, yDownInScreen;    // describe touch y pos

    /**
     * True while the logo rests at an edge waiting for auto-hide; a move, a click or a finished
     * hide clears it, and a pending hide message does nothing once it is false.
     */
    private boolean isFloatViewStatic = true;  // float state tag.
    private boolean isLeftShow = true;  //float show side.
    /**
     * The handler is static, so constructing another FloatView replaces the handler that every
     * instance posts to.
     */
    private static Handler mHandler;
    public static int vouchersCount = 0;

    private FloatDialog floatDialog;
    private ImageView iv_small_logo;
    private View rl_layout_small;

    // set float position.
    private View.OnTouchListener touchListener =
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener always returns true, so the logo consumes the whole gesture.
                    switch (event.getAction()) {
                        // Recording the touch offset inside the logo keeps that same point under
                        // the finger during moves; the raw press point is kept so a tap can be
                        // told apart from a drag.
                        case MotionEvent.ACTION_DOWN:
                            xInView = event.getX();
                            yInView = event.getY();
                            xDownInScreen = event.getRawX();
                            yDownInScreen = event.getRawY();
                            xInScreen = event.getRawX();
                            yInScreen = event.getRawY();
                            break;
                        // Each move repositions the window without snapping or saving. Example: a
                        // press 20px into the logo, now at raw x 300, places the window at x 280.
                        case MotionEvent.ACTION_MOVE:
                            xInScreen = event.getRawX();
                            yInScreen = event.getRawY();

                            updateViewPosition(false);
                            break;
                        case MotionEvent.ACTION_UP:
                            // A tap is a release within 10px of the press on both axes; anything
                            // farther counts as a drag and is snapped by updateViewPosition(true).
                            if(Math.abs(Math.abs(xDownInScreen) - Math.abs(xInScreen)) < 10 &&
                                    Math.abs(Math.abs(yDownInScreen) - Math.abs(yInScreen)) < 10){    // click on float logo: snap to side and open dialog
                                Logger.i("float click! ");
                                // A tap on the right half docks the logo at screenWidth minus the
                                // 50dp float size; a tap anywhere else docks it at x 0.
                                if(xInScreen>FloatViewManager.screenWidth/2){
                                    mParams.x = FloatViewManager.screenWidth-getFloatSize();
                                    setFloatShowSide(false);
                                }else {
                                    mParams.x = 0;
                                    setFloatShowSide(true);
                                }

                                FloatViewManager.getInstance().updateWindow(mParams);
                                // Opening the dialog is deferred to a handler message, which is
                                // processed after this touch event returns.
                                mHandler.sendEmptyMessage(MSG_STATIC_FLOAT_CLICK);
                            }else {
                                updateViewPosition(true);
                            }

                            break;
                        default:
                            break;
                    }
                    return true;
                }
            };

    public FloatView(Context context) {
        super(context);
        init(context);
    }
    /**
     * initShowFloatView checks the logo view that initView finds, so initView must run first. The
     * handler must exist before any touch or startFloatView posts to it.
     */
    public void init(Context context) {
        mContext = context;

        initView(context);
        initParams();
        initFloatHandler();
        initShowFloatView();
    }

    public void initView(Context context) {
        Logger.i("init float view");

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mFloatLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                ResourceMan.getLayoutId(context, "sdk_float_menu"), null);

        // mContext must be an Activity. The first child of its decor view becomes the anchor for
        // showAtLocation and for the dialog.
        mParentView = (ViewGroup) ((ViewGroup) ((Activity) mContext).getWindow().getDecorView()).getChildAt(0);

        rl_layout_small = mFloatLayout.findViewById(ResourceMan.getResourceId(context, "rl_layout_small"));

        iv_small_logo = (ImageView)mFloatLayout.findViewById(ResourceMan.getResourceId(context, "iv_small_logo"));
        // Only the logo image handles touches.
        iv_small_logo.setOnTouchListener(touchListener);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mFloatLayout);

        // The logo starts with its normal image at full scale.
        updateFloatLogo(false);
    }

    private void initParams() {
        // An existing mParams is kept, but the width and height set here are overwritten with
        // WRAP_CONTENT below.
        if (mParams == null) {
            mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }

        int showSide = ApplicationPrefUtils.getInt(mContext, KEY_FLOAT_SIDE, IFloat.FLOAT_SHOW_SIDE_LEFT);
        isLeftShow = showSide == IFloat.FLOAT_SHOW_SIDE_LEFT;
        // The right-side x depends on FloatViewManager.screenWidth. With a width of 1080 and a
        // 150px float size, the logo starts at x 930.
        if(isLeftShow == false)   //right side
            mParams.x = FloatViewManager.screenWidth-getFloatSize();
        else    //left side
            mParams.x = 0;

        Logger.i("initParams，isFloatLeftShow():"+isFloatLeftShow() + ",mParams.x:" + mParams.x);
        // With no saved height, the logo starts 17% down the screen, for example 326px on a screen
        // 1920px high.
        mParams.y = ApplicationPrefUtils.getInt(mContext, KEY_FLOAT_Y, ScreenUtils.getScreenHeight(mContext) * 17 / 100);
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void initFloatHandler() {
        // Binding to the main looper makes the delayed hide and click messages run on the UI
        // thread.
        mHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_STATIC_ALPHA_HIDE:  //disappear & to side
                        Logger.i("MSG_STATIC_ALPHA_HIDE");
                        // A hide that was queued before a later move or click is skipped, because
                        // those clear isFloatViewStatic.
                        if(null != rl_layout_small && isFloatViewStatic) {
                            if(rl_layout_small.getVisibility() != View.VISIBLE)
                                switchFloatShow(true);

                            int halfLogoWidth = iv_small_logo.getMeasuredWidth() / 2;    // hide offset in screen
                            // Doubling the half width slides the layout a full logo width outward
                            // while it scales down: left on the left side, right on the right
                            // side.
                            if (isLeftShow) {
                                rl_layout_small.animate().alpha(0.6f).translationX(-halfLogoWidth*2).scaleX(0.1f).scaleY(0.1f)
                                        .setInterpolator(new AccelerateInterpolator())
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                // Only when the animation finishes does the logo
                                                // switch to the hide image and move back to half off
                                                // its edge at full scale; its alpha stays at 0.6.
                                                isFloatViewStatic = false;
                                                updateFloatLogo(true);
                                            }
                                        });
                            }else{
                                // Clearing any leftover offset makes the right-side slide start
                                // from the docked position.
                                rl_layout_small.setTranslationX(0);
                                rl_layout_small.animate().alpha(0.6f).scaleX(0.2f).scaleY(0.2f)
                                        .translationX(halfLogoWidth * 2)
                                        .setInterpolator(new AccelerateInterpolator())
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                isFloatViewStatic = false;
                                                updateFloatLogo(true);
                                            }
                                        });
                            }
                        }
                        break;
                    case MSG_STATIC_FLOAT_CLICK:
                        Logger.i("MSG_STATIC_FLOAT_CLICK");
                        // This re-snaps from the last touch point and saves the side and height.
                        // That also queues an auto-hide, which the next line cancels so the logo
                        // stays put while the dialog opens.
                        updateViewPosition(true);

                        mHandler.removeMessages(MSG_STATIC_ALPHA_HIDE);

                        // The dialog is created once and reused for later taps.
                        if (null == floatDialog) {
                            floatDialog = new FloatDialog(mContext, FloatView.this);
                        }

                        // A tap while the dialog is showing does nothing more. Otherwise the logo
                        // is restored, marked not static, and the dialog is given the current side
                        // before it shows.
                        if(!floatDialog.isShowing()) {
                            updateFloatLogo(false);
                            isFloatViewStatic = false;
                            floatDialog.updateTransitionState(isLeftShow);
                            floatDialog.show(mParentView);
                        }

                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initShowFloatView() {
        if (null != iv_small_logo) {
            isFloatViewStatic = true;
        }
    }

    /**
     * isHide true swaps in the hide image and runs the half-off-edge move. isHide false shows the
     * normal image and resets only the scale, leaving translation and alpha as they are.
     */
    private void updateFloatLogo(boolean isHide) {
        if (null != iv_small_logo && null != rl_layout_small) {
            if(isHide) {
                iv_small_logo.setImageResource(ResourceMan.getDrawableId(mContext, "sdk_floatview_logo_hide"));
                // Half of the logo is pushed off its edge: left for the left side, right for the
                // right side. The hide listener is cleared, so this move does not start itself again.
                rl_layout_small.animate().translationX(isLeftShow ? -iv_small_logo.getMeasuredWidth() / 2 : iv_small_logo.getMeasuredWidth() / 2)
                        .scaleX(1f).scaleY(1f)
                        .setInterpolator(new AccelerateDecelerateInterpolator()).setListener(null);
            }
            else {
                iv_small_logo.setImageResource(ResourceMan.getDrawableId(mContext, "sdk_floatview_logo"));
                rl_layout_small.setScaleX(1f);
                rl_layout_small.setScaleY(1f);
            }
        }
    }

    public void updateViewPosition(boolean isUp) {
        // The window position is the raw touch point minus the offset recorded at press time.
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        isFloatViewStatic = false;  // view is being moved, not static

        mHandler.removeMessages(MSG_STATIC_ALPHA_HIDE); // cancel pending auto-hide

        // Only a release snaps, clamps and saves the position; a drag just follows the finger.
        if (isUp) {
            if (xInScreen < FloatViewManager.screenWidth / 2) { // left half: snap to left edge
                mParams.x = 0;
                isLeftShow = true;
            } else {    // right half: snap to right edge
                mParams.x = FloatViewManager.screenWidth - getFloatSize();
                isLeftShow = false;
                rl_layout_small.setTranslationX(0);
            }

            // Only the top is clamped, so a y past the bottom is saved as it is.
            if (mParams.y < 0) {
                mParams.y = 0;
            }

            Logger.d(TAG, "updateViewPosition() x:" + mParams.x + ",y:" + mParams.y + ",isUp:" + isUp);
            ApplicationPrefUtils.setInt(mContext, KEY_FLOAT_Y, mParams.y);
            ApplicationPrefUtils.setInt(mContext, KEY_FLOAT_SIDE, isLeftShow ?
                    IFloat.FLOAT_SHOW_SIDE_LEFT : IFloat.FLOAT_SHOW_SIDE_RIGHT);
            // Marks the logo static and queues the auto-hide.
            handleFloatStaticStatus();
        }

        // This runs on every move too, so a hide animation in progress is stopped and the logo is
        // shown whole whenever it is dragged.
        resetFloatViewState();
        FloatViewManager.getInstance().updateWindow(mParams);
    }

    private void handleFloatStaticStatus() {
        isFloatViewStatic = true;
        // The hide fires after 7 × 500ms = 3500ms, unless a move, a click or hideView removes it
        // first.
        mHandler.sendEmptyMessageDelayed(IFloat.MSG_STATIC_ALPHA_HIDE, IFloat.FLOAT_STATE_CHECK_THRESHOLD
                * 7);
    }

    private void resetFloatViewState() {
        // The listener is cleared before cancel, because cancel would otherwise run onAnimationEnd
        // and switch the logo to its hidden state.
        rl_layout_small.animate().setListener(null).cancel();
        rl_layout_small.setScaleX(1f);
        rl_layout_small.setScaleY(1f);
        rl_layout_small.setAlpha(1f);
        rl_layout_small.setRotation(0f);
        rl_layout_small.setTranslationX(0f);
        updateFloatLogo(false);
    }

    public int getFloatSize() {
        // The width reserved when docking right is 50dp in pixels, for example 150px at density 3.
        return ScreenUtils.dip2px(mContext, 50);
    }

    public void setFloatShowSide(boolean isLeft) {
        isLeftShow = isLeft;
    }

    public boolean isFloatLeftShow() {
        return isLeftShow;
    }

    private void switchFloatShow(boolean isSmall) {
        Logger.d("switchFloatShow,isSmallFloatShow:" + isSmall);

        // The hide handler calls this to make the small layout visible again if it was gone.
        rl_layout_small.setVisibility(isSmall ? View.VISIBLE : View.GONE);
    }

    @Override
    public void startFloatView(final Activity activity){
        // The latest activity replaces mContext, but the anchor mParentView stays the one found at
        // construction.
        mContext = activity;
        if (mParentView != null && !isShowing()) {
            Logger.d("startFloatView() x:" + mParams.x + ",y:" + mParams.y);
            showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT, mParams.x, mParams.y);
        }

        // The auto-hide is queued on every call, even when the popup was already showing.
        handleFloatStaticStatus();
    }

    /**
     * Returns a new array on each call, holding the window's x and then its y.
     */
    public int[] getFloatPosition() {
        int[] position = new int[2];
        position[0] = mParams.x;
        position[1] = mParams.y;
        return position;
    }

    public void updateFloatDialogAccountLabel(String accountInfo) {
        if(floatDialog != null){
            floatDialog.updateAccountLabel(accountInfo);
        }
    }
    @Override
    public void hideView(){
        if (mHandler != null) {
            // A null token removes every pending hide and click message.
            mHandler.removeCallbacksAndMessages(null);
        }
        // The popup is dismissed only while it is showing and the activity is running; otherwise
        // it is left as it is.
        if (mContext!=null && isShowing() && SDKUtil.isActivityRunning(mContext)) {
            dismiss();
        }
    }
    @Override
    public void notifyUpdate(){
        if (floatDialog!= null){
            floatDialog.notifyUpdate();
        }

    }
    @Override
    public void setTextTipVouchersCount(int vouchers_count){
    }

    @Override
    public void stopWatchDog() {
    }

}
