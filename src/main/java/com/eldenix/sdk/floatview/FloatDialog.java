/*
 * Popup menu shown next to the floating button, listing account, gift, notice and service entries
 * plus optional entries switched on by InitConfigManager flags. The constructor inflates the
 * layout and calls init, which builds the sorted grid and registers a dismiss listener that shows
 * the floating button again. show() places the popup beside the button using the button's side,
 * position and size, the screen size and notch state. A grid tap or the close button dismisses the
 * popup, and each grid tap then opens a web page or the game box through UrlManager.
 */
package com.eldenix.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldenix.sdk.SQGamesSdkImpl;
import com.eldenix.sdk.manager.InitConfigManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.notch.NotchScreenManager;
import com.eldenix.sdk.utils.notch.Rom;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * dialog
 *
 * Popup menu opened from the floating button; closing it shows the floating button again
 * through FloatViewManager.
 */

public class FloatDialog extends PopupWindow implements View.OnClickListener{

    private Context mContext;
    private View mMenuView;
    private TextView tv_float_username;
    private View tv_float_logout ;
    private View iv_close;
    private GridView gv_menu;
    /**
     * Measured size of the menu view, written by the task that init posts once the view has been
     * laid out. Both stay 0 until then, and show() handles that case.
     */
    private int menuViewWidth;
    private int menuViewHeight;

    private TextView tv_vouchers;
    private FloatView floatView;

    /**
     * The adapter reads this same list object, so a grid position in the click listener points at
     * the item drawn there.
     */
    private ArrayList<FloatMenuItem> mMenuList = new ArrayList<>();



    public FloatDialog(final Context context,FloatView floatView){
        super(context);
        this.floatView = floatView;
        mContext = context;
        mMenuView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, "sdk_float_dialog"), null);
        tv_float_logout = mMenuView.findViewById( ResourceMan.getResourceId(context, "tv_float_logout"));
        iv_close = mMenuView.findViewById( ResourceMan.getResourceId(context,"iv_close"));
        gv_menu = mMenuView.findViewById( ResourceMan.getResourceId(context, "gv_menu"));
        tv_float_username = mMenuView.findViewById( ResourceMan.getResourceId(context, "tv_float_username"));



        setContentView(mMenuView);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        tv_float_logout.setOnClickListener(this);
        iv_close.setOnClickListener(this);


        // Runs after the child views are found, because init fills the username view and the grid.
        init();

    }

    private void init() {

        tv_float_username.setText( UserInformation.getInstance().getmUser().getLogin_account());

        // Measured sizes are only known after a layout pass, so they are read in a posted task
        // rather than here.
        mMenuView.post(new Runnable() {
            @Override
            public void run() {
                menuViewWidth = mMenuView.getMeasuredWidth();
                menuViewHeight = mMenuView.getMeasuredHeight();
            }
        });

        initDialog();
        initMenuListView();
        // Every dismissal, whether from a menu tap, the close button, logout or an outside touch,
        // brings the floating button back.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                FloatViewManager.getInstance().showFloatView(mContext);
            }
        });

    }

    private void initDialog() {
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup slides in from the same side of the screen as the floating button.
        updateTransitionState(floatView.isFloatLeftShow());
    }

    /**
     * Four entries are always added and three more depend on config flags, so the grid holds
     * between four and seven items. The grid order comes from each item's index after sorting, not
     * from the order in which items are added here.
     */
    private void initMenuListView() {
        mMenuList.clear();
        FloatMenuItem fmi_userinfo = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_USER_INFO, "账号",
                ResourceMan.getDrawableId(mContext, "sdk_floatview_dialog_icon_userinfo"), true);//个人信息
        FloatMenuItem fmi_gift = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_GIFT, "礼包",
                ResourceMan.getDrawableId(mContext, "sdk_floatview_dialog_icon_gift"), true);//礼包

        FloatMenuItem fmi_notice = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_NOTICE, "公告",
                ResourceMan.getDrawableId(mContext, "sdk_floatview_dialog_icon_notice"), true);//公告
        FloatMenuItem fmi_service = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_SERVICE, "客服",
                ResourceMan.getDrawableId(mContext, "sdk_floatview_dialog_icon_service"), true);//客服


        mMenuList.add( fmi_userinfo );
        mMenuList.add( fmi_gift );
        mMenuList.add( fmi_notice );
        mMenuList.add( fmi_service );

        if (InitConfigManager.getInstance().isShowFloatGameBox() ) { //盒子
            FloatMenuItem fmi_userBox = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_BOX, "盒子",
                    ResourceMan.getDrawableId(mContext, "sdk_floatview_dialog_icon_box"), true);
            mMenuList.add( fmi_userBox );
        }

        if(InitConfigManager.getInstance().isShowFloatAward()) { //优惠券
            FloatMenuItem fmi_award = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_AWARD, "优惠券",
                    ResourceMan.getDrawableId(mContext, "sdk_floatview_dialog_icon_award"), true);
            mMenuList.add( fmi_award );
        }

        if(InitConfigManager.getInstance().isShowFloatShare()){//公众号

            FloatMenuItem fmi_share = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_SHARE, "公众号",
                    ResourceMan.getDrawableId(mContext, "sdk_floatview_dialog_icon_share"), true);
            mMenuList.add( fmi_share );

        }
        // sortAvailableItems returns null for an empty list, but the four fixed entries mean the
        // list is never empty here.
        ArrayList<FloatMenuItem> menuList = sortAvailableItems(mMenuList);
        // The sorted result is copied back into mMenuList, so the adapter and the click listener
        // keep sharing one list.
        mMenuList.clear();
        mMenuList.addAll(menuList);

        MenuAdapter adapter = new MenuAdapter(mMenuList);
        gv_menu.setAdapter(adapter);
        gv_menu.setOnItemClickListener(onItemClickListener);
    }



    public void updateAccountLabel(String label) {
        if(tv_float_username != null){
            tv_float_username.setText(label);
        }
    }

    /**
     * From API 23 a slide from the given side plus a fade is used for both entering and leaving.
     * Older versions fall back to an animation style resource.
     */
    public void updateTransitionState(boolean isLeft) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Slide slideRight = new Slide(Gravity.RIGHT);
            Slide slideLeft = new Slide(Gravity.LEFT);
            Fade fade = new Fade(Fade.IN);
            TransitionSet set = new TransitionSet();
            if (isLeft) {
                set.addTransition(slideLeft).addTransition(fade);
            } else {
                set.addTransition(slideRight).addTransition(fade);
            }
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.setDuration(300);
            setEnterTransition(set);
            setExitTransition(set);
        } else {
            setAnimationStyle(ResourceMan.getAnimId(mContext,"sdk_float_view_menu_anim"));
        }
    }


    private class MenuAdapter extends BaseAdapter {
        private ArrayList<FloatMenuItem> menuList;

        public MenuAdapter(ArrayList<FloatMenuItem> menuList) {
            this.menuList = menuList;
            Logger.i( "处理后adapter size:" + this.menuList.size());
        }

        @Override
        public int getCount() {
            return menuList.size();
        }

        @Override
        public Object getItem(int position) {
            return menuList.get(position);
        }

        /**
         * Returns the menu index constant rather than the position, so ids stay stable whichever
         * optional entries are shown.
         */
        @Override
        public long getItemId(int position) {
            return menuList.get(position).getIndex();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            FloatMenuItem fmi = menuList.get(position);
            // A recycled view gets the icon and the text of its new item.
            if (convertView == null) {//通过这种方式重新设置可以将tv居中，也可以直接修改
                convertView = new RelativeLayout(mContext);
                convertView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                TextView tv = new TextView(mContext);
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(12);
                tv.setGravity(Gravity.CENTER);
                tv.setCompoundDrawablePadding(ScreenUtils.dip2px(mContext,4));
                ((RelativeLayout)convertView).addView(tv);

                holder = new ViewHolder();
                holder.itemView = tv;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Drawable drawable = ContextCompat.getDrawable(mContext,fmi.getMenuResId());
            // setCompoundDrawables draws with the bounds already set on the drawable, so without
            // this call the icon would have empty bounds.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            holder.itemView.setCompoundDrawables(null,drawable,null,null);
            holder.itemView.setText(fmi.getMenuTitle());

            return convertView;
        }

        private final class ViewHolder {
            TextView itemView;
        }
    }

    /**
     * Sorts the given list in place by index, then returns a new list holding only the available
     * items. For null or empty input it returns null.
     */
    private synchronized ArrayList<FloatMenuItem> sortAvailableItems(ArrayList<FloatMenuItem> menuList) {
        if (menuList != null) {
            int size = menuList.size();
            if (size > 0) {
                Comparator comp = new Comparator<FloatMenuItem>() {
                    @Override
                    public int compare(FloatMenuItem fmi1, FloatMenuItem fmi2) {
                        // Subtraction cannot overflow here because the index constants run only
                        // from 0 to 6.
                        return fmi1.getIndex() - fmi2.getIndex();
                    }
                };
                Collections.sort(menuList, comp);
                ArrayList<FloatMenuItem> tempList = new ArrayList<>();
                for (FloatMenuItem item : menuList) {
                    if (item.isAvailable()) {
                        tempList.add(item);
                    }
                }
                return tempList;
            }
        }
        return null;
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Dismissing first fires the dismiss listener, so the floating button reappears while
            // the chosen page opens.
            FloatDialog.this.dismiss();
            Bundle data = new Bundle();
            // Switches on the item's index constant, not its grid position, so the action stays
            // correct however many optional entries are shown.
            switch ( mMenuList.get(i).getIndex()) {
                case FloatMenuItem.FLOAT_MENU_INDEX_NOTICE: //公告
                    startWebView( UrlManager.getInstance().getFloatViewURL( FloatMenuItem.FLOAT_MENU_INDEX_NOTICE ),"公告",data );
                    break;
                case FloatMenuItem.FLOAT_MENU_INDEX_USER_INFO: //个人信息
                    startWebView(UrlManager.getInstance().getFloatViewURL( FloatMenuItem.FLOAT_MENU_INDEX_USER_INFO ),"用户中心",data );
                    break;
                case FloatMenuItem.FLOAT_MENU_INDEX_AWARD: //优惠券
                    startWebView(UrlManager.getInstance().getFloatViewURL( FloatMenuItem.FLOAT_MENU_INDEX_AWARD ),"优惠券",data );
                    break;
                case FloatMenuItem.FLOAT_MENU_INDEX_BOX: //盒子

                    // The box entry opens through UrlManager directly instead of loading a URL.
                    UrlManager.getInstance().startGameBox();
                    break;
                case FloatMenuItem.FLOAT_MENU_INDEX_GIFT: //礼包

                    startWebView(UrlManager.getInstance().getFloatViewURL( FloatMenuItem.FLOAT_MENU_INDEX_GIFT ),"礼包",data );

                    break;
                case FloatMenuItem.FLOAT_MENU_INDEX_SERVICE: //客服
                    startWebView(UrlManager.getInstance().getFloatViewURL( FloatMenuItem.FLOAT_MENU_INDEX_SERVICE ),"客服中心",data );

                    break;
                case FloatMenuItem.FLOAT_MENU_INDEX_SHARE: //公众号
                    startWebView(UrlManager.getInstance().getFloatViewURL( FloatMenuItem.FLOAT_MENU_INDEX_SHARE ),"公众号",data );

                    break;
            }
        }
    };

    public void startWebView( String urlPath, String title, Bundle sdkData){

        if(!TextUtils.isEmpty(urlPath)){

            if ( !urlPath.startsWith("http") ){

                urlPath = "http://" + urlPath;
            }

            UrlManager.getInstance().startWebView(mContext, urlPath,title, sdkData);
        }


    }



    /**
     * 通知数据更新
     */
    public void notifyUpdate() {
        // Prefers the account label saved under "SHOW_ACCOUNT" and falls back to the user's login
        // account when none is saved.
        updateAccountLabel(ApplicationPrefUtils.getString(SdkAppManager.getInstance().getContext(), "SHOW_ACCOUNT",
                UserInformation.getInstance().getmUser().getLogin_account()));

    }




    @Override
    public void onClick(View v) {

        // The popup is dismissed before logout starts, and logout treats the app context held by
        // SdkAppManager as an Activity.
        if (v.getId() == tv_float_logout.getId()) {//登出
            this.dismiss();//关闭悬浮框
            (new SQGamesSdkImpl()).sdkLogout((Activity)SdkAppManager.getInstance().getContext(),true);

        }
        if (v.getId() ==  iv_close.getId()){//关闭悬浮框

            this.dismiss();
        }

    }

    /**
     * Shows nothing when no floating button is attached. The result is an absolute top-left offset
     * that puts the menu beside the button.
     */
    public void show(View view) {

        if(floatView != null){
            boolean floatLeftShow = floatView.isFloatLeftShow();
            int ry = floatView.getFloatPosition()[1];
            int r = floatView.getFloatSize();

            // Landscape is judged from the requested orientation, not from the current screen
            // size.
            int orientation = ((Activity) SdkAppManager.getInstance().getContext()).getRequestedOrientation();
            boolean isLandScape = ( orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
            // Uses the visible width on Oppo and Vivo or on screens without a notch, and the real
            // width otherwise. The value is stored in FloatViewManager's shared static field.
            if (Rom.isOppo() || Rom.isVivo() || !NotchScreenManager.getInstance(mContext).isNotch()) { //isNotch 不需要添加
                FloatViewManager.screenWidth = ScreenUtils.getScreenVisibleWidth(mContext);
            } else {
                FloatViewManager.screenWidth = ScreenUtils.getScreenRealWidth(mContext);
            }
            // Pulls the menu up so it fits on screen. With a screen height of 1080, a menu height
            // of 400 and ry of 800, the limit is 680, so ry becomes 675. If the menu was never
            // measured the limit is the full screen height.
            if (ry > FloatViewManager.screenHeight - menuViewHeight) {
                ry = FloatViewManager.screenHeight - menuViewHeight - 5;
            }
            // menu not measured yet: fall back to a default width
            if (!floatLeftShow && menuViewWidth <= 0) {
                menuViewWidth = ScreenUtils.dip2px(getContentView().getContext(), 320f);
            }
            // On the left the menu starts one button size from the edge. On the right, with a
            // screen width of 2340, a menu width of 960 and a button size of 150, rx is 2340 - 960
            // - 150 = 1230.
            int rx =  floatLeftShow ? r : (FloatViewManager.screenWidth - menuViewWidth - r);
            // The status bar height is used only when the button is on the left in landscape, and
            // it is 0 in every other case.
            int statusHeight = floatLeftShow? (isLandScape ? ScreenUtils.getStatusHeight(mContext) : 0) : 0;
            // On notched screens other than Oppo and Vivo, the left-side menu is pushed right past
            // the notch area by that height.
            if (NotchScreenManager.getInstance(mContext).isNotch() && !Rom.isOppo() && !Rom.isVivo()) {
                rx = rx + statusHeight;
            }


            this.showAtLocation(view, Gravity.LEFT | Gravity.TOP, rx , ry );
        }
    }
}
