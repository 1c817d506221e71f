/*
 * Menu entry for the floating button popup: a title, a drawable resource id, an availability flag
 * and an index. FloatDialog sorts entries by index, drops unavailable ones and picks each entry's
 * action by matching its index against the constants below.
 */
package com.eldenix.sdk.floatview;

public class FloatMenuItem {
    /**
     * 个人信息
     */
    public static final int FLOAT_MENU_INDEX_USER_INFO = 0;

    /**
     * 礼包
     */
    public static final int FLOAT_MENU_INDEX_GIFT = 1;

    /**
     * 公告
     */
    public static final int FLOAT_MENU_INDEX_NOTICE = 2;

    /**
     * 客服
     */
    public static final int FLOAT_MENU_INDEX_SERVICE = 3;


    /**盒子
     *
     */
    public static final int FLOAT_MENU_INDEX_BOX = 4;


    /**优惠券
     *
     */
    public static final int FLOAT_MENU_INDEX_AWARD = 5;

    /**公众号 6
     *
     */
    public static final int FLOAT_MENU_INDEX_SHARE = 6;





    /**
     * 排序
     */
    private int index;

    /**
     * 菜单标题
     */
    private String menuTitle;

    /**
     * 菜单图片
     */
    private int menuResId;

    /**
     * Items with this set to false are left out of the grid by FloatDialog's filtering.
     */
    private boolean isAvailable;

    private String actionData;

    /**
     * actionData is not set here and stays null until setActionData is called.
     */
    public FloatMenuItem(int index, String menuTitle, int menuResId, boolean isAvailable) {
        super();
        this.index = index;
        this.menuTitle = menuTitle;
        this.menuResId = menuResId;
        this.isAvailable = isAvailable;
    }

    public String getActionData() {
        return actionData;
    }

    public void setActionData(String actionData) {
        this.actionData = actionData;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public int getMenuResId() {
        return menuResId;
    }

    public void setMenuResId(int menuResId) {
        this.menuResId = menuResId;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

}
