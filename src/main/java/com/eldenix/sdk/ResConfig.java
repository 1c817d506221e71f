/*
 * Each constant is a bare resource name, and the value, not the constant's name, is what gets
 * looked up, so it must match the resource's file name exactly.
 */
package com.eldenix.sdk;

/**
 * Resource names read by key through SdkAppManager.getResName.
 */
public class ResConfig {
    public static final String SDK_MAIN_ACTIVITY_LAYOUT = "sdk_activity_main";
    /**
     * Same value as SDK_MAIN_ACTIVITY_LAYOUT, so both keys resolve to one layout.
     */
    public static final String SDK_MAIN_ACTIVITY_FRAGMENT_LAYOUT = "sdk_activity_main";
    public static final String LOGIN_FRAGMENT_LAYOUT_NAME = "sdk_fragment_login";
    public static final String REG_FRAGMENT_LAYOUT_NAME = "sdk_fragment_register";
    public static final String PAY_FRAGMENT_LAYOUT_NAME = "sdk_fragment_pay";
    public static final String VOUCHER_FRAGMENT_LAYOUT_NAME = "sdk_fragment_voucher";
    public static final String TRUMPET_FRAGMENT_LAYOUT_NAME = "sdk_fragment_trumpet";
    /**
     * Pop-up and row layouts for the account, pay, voucher and trumpet lists.
     */
    public static final String SDK_POP_ACCOUNT_LIST = "sdk_pop_account_list";
    public static final String SDK_ITEM_ACCOUNT_LIST = "sdk_item_account_list";
    public static final String SDK_ITEM_PAY_LIST = "sdk_item_pay_list";
    public static final String SDK_ITEM_VOUCHER_LIST = "sdk_item_voucher_list";
    public static final String SDK_ITEM_TRUMPET_LIST = "sdk_item_trumpet_list";
    public static final String SDK_VIEW_VOUCHER = "sdk_view_voucher";
    public static final String SDK_COUNT_DOWN_LAYOUT = "sdk_count_down_view";
    /**
     * Layout for the loading dialog, paired with SDK_LOADING_DIALOG_STYLE below.
     */
    public static final String SDK_LOADING_DIALOG_LAYOUT = "sdk_dialog_loading";
    public static final String SDK_DIALOG_NOTICE = "sdk_dialog_notice";
    public static final String SDK_DIALOG_AGREEMENT = "sdk_dialog_agreement";
    public static final String SDK_DIALOG_SAVE_ACCOUNT = "sdk_dialog_save_account";
    public static final String SDK_DIALOG_REALNAME = "sdk_dialog_realname";
    public static final String SDK_DIALOG_UPDATE = "sdk_dialog_update";
    /**
     * The web view layout is listed with the dialogs although its name starts with sdk_activity.
     */
    public static final String SDK_DIALOG_WEBVIEW_LAYOUT = "sdk_activity_webview";
    public static final String SDK_TOAST_LAYOUT = "sdk_toast";
    public static final String SDK_TOAST_WELCOME_LAYOUT = "sdk_toast_welcome";

    /**
     * Style names for dialogs, the loading dialog and edit fields.
     */
    public static final String SDK_DIALOG_STYLE = "sdk_dialog_style";
    public static final String SDK_LOADING_DIALOG_STYLE = "sdk_loading_dialog_style";
    public static final String SDK_EDIT_TEXT_STYLE = "sdk_edit_text_style";

    /**
     * Icon names for the loading, error and success images.
     */
    public static final String SDK_DRAWABLE_LOADING = "sdk_icon_loading";
    public static final String SDK_ICON_ERROR = "sdk_icon_error";
    public static final String SDK_ICON_OK = "sdk_icon_ok";

    public static final String SDK_GET_VERIFY_CODE = "sdk_get_verify_code";
    public static final String SDK_GET_VERIFY_CODE_SUCCESS = "sdk_get_verify_code_success";
}
