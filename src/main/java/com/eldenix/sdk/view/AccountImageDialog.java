/*
 * Shows a non-cancellable dialog with an account and password, then captures its own window as a
 * bitmap and saves it as an image. showDialog shows the dialog, which runs onCreate to build the
 * views and handler, and then posts the capture. The save runs in the BitmapUtils callback and
 * reports back through the handler with MSG_OK or MSG_ERROR. The handler updates the title's icon
 * and text and, on success, registers the file with MediaStore and broadcasts a media scan. The
 * only way out is btn_ok, which calls the dismiss callback before dismissing.
 */
package com.eldenix.sdk.view;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.image.BitmapUtils;
import com.eldenix.sdk.utils.image.FileUtils;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;

import java.io.File;

public class AccountImageDialog extends Dialog implements View.OnClickListener {

    private Button btn_ok;
    private Context mContext;
    private TextView tv_save_account, tv_save_pwd, tv_title;

    /**
     * Created in onCreate, so it is null until the dialog has been shown once. Built with no
     * Looper argument, it runs messages on the thread that first shows the dialog.
     */
    private Handler mHandler;

    public interface DialogDismissCallback {
        void onDismiss();
    }

    private DialogDismissCallback dismissListener;

    public static final int STATE_SAVE_ERROR = -1;
    public static final int STATE_SAVING = 0;
    public static final int STATE_SAVE_OK = 1;

    public static final String TIPS_ACCOUNTINFO_SAVE_ERROR = "图片保存失败！请截屏保存";
    public static final String TIPS_ACCOUNTINFO_SAVING = "帐号截图自动保存到相册中..";
    public static final String TIPS_ACCOUNTINFO_SAVE_OK = "图片保存成功！";
    public static final String TIPS_ACCOUNTINFO_SAVE_OK_TIPS = "若此图片自动保存失败，您可自行截图保存至相册";

    private static final int MSG_OK = 100;
    private static final int MSG_ERROR = -100;

    public AccountImageDialog(Context context) {
        // The theme is looked up by name through SdkAppManager and ResourceMan at construction.
        super(context, ResourceMan.getStyleId(context, SdkAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        // Neither back nor an outside touch closes the dialog, leaving btn_ok as the only exit.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_OK) {
                    String imagePath = (String) msg.obj;
                    Logger.i("保存截图成功:" + imagePath);
                    // The success state is shown before the path is checked, and an empty path
                    // then adds a storage-permission toast. Through showDialog, an empty path is
                    // sent as MSG_ERROR instead.
                    setTipsState(STATE_SAVE_OK);
                    if (TextUtils.isEmpty(imagePath)) {
                        CommonUtils.showToast(getContext(), "图片保存失败，请开启[存储权限]后重试!");
                        return false;
                    } else {
                        // The substring keeps the leading separator, e.g. "/dir/a.jpg" gives
                        // "/a.jpg"; the value is only logged.
                        String fileName = imagePath.substring(imagePath.lastIndexOf(File.separator));
                        Logger.d("onImageLoaded ，fileName：" + fileName);
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imagePath);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        Context ctx = getContext().getApplicationContext();
                        //通知媒体扫描刷新相册
                        ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagePath)));
                    }


                } else {
                    Logger.i("帐号截图自动保存失败，请手动截屏保存！");
                    setTipsState(STATE_SAVE_ERROR);
                }
                return true;
            }
        });
    }

    private void initView() {
        // Views exist only after this runs from onCreate, so setAccountInfo and setTips called
        // before the first show find null fields and do nothing.
        setContentView(ResourceMan.getLayoutId(getContext(), SdkAppManager.getInstance().getResName("SDK_DIALOG_SAVE_ACCOUNT")));

        tv_title = (TextView) findViewById(ResourceMan.getResourceId(getContext(), "tv_title"));
        tv_save_account = (TextView) findViewById(ResourceMan.getResourceId(getContext(), "tv_save_account"));
        tv_save_pwd = (TextView) findViewById(ResourceMan.getResourceId(getContext(), "tv_save_pwd"));
        btn_ok = (Button) findViewById(ResourceMan.getResourceId(getContext(), "btn_ok"));
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (btn_ok.getId() == v.getId()) {
            pop();
        }
    }

    private void pop() {
        // The callback runs before dismiss, while the dialog is still showing.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        dismiss();
    }

    public void setAccountInfo(String account, String pwd) {
        if (tv_save_account != null && tv_save_pwd != null) {
            tv_save_account.setText(account);
            tv_save_pwd.setText(pwd);
        }
    }

    public void setTips(String tips) {
        if (tv_title != null) {
            tv_title.setText(tips);
        }
    }

    /**
     * Maps each STATE_ constant to a drawable name and tip text. The icon goes to the left of the
     * title with 20 px padding.
     */
    public void setTipsState(int state) {
        String tips = "";
        int drawableId = -1;

        switch (state) {
            case STATE_SAVING:
                //保存中
                drawableId = ResourceMan.getDrawableId(getContext(), SdkAppManager.getInstance().getResName("SDK_DRAWABLE_LOADING"));
                tips = TIPS_ACCOUNTINFO_SAVING;
                break;
            case STATE_SAVE_ERROR:
                drawableId = ResourceMan.getDrawableId(getContext(), SdkAppManager.getInstance().getResName("SDK_ICON_ERROR"));
                tips = TIPS_ACCOUNTINFO_SAVE_ERROR;
                break;
            case STATE_SAVE_OK:
                drawableId = ResourceMan.getDrawableId(getContext(), SdkAppManager.getInstance().getResName("SDK_ICON_OK"));
                tips = TIPS_ACCOUNTINFO_SAVE_OK;
                break;
            default:
                break;
        }

        if (tv_title != null) {
            Drawable leftDrawable = getContext().getResources().getDrawable(drawableId);
            tv_title.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            tv_title.setCompoundDrawablePadding(20);
            tv_title.setText(tips);
        }
    }

    public void showDialog() {
        // show() triggers onCreate on first use, which creates mHandler, so it must come before
        // the post below.
        if (!isShowing()) {
            show();
        }

        // Posting runs the capture on a later pass of the handler's looper rather than inside this
        // call.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i("开始处理保存图片逻辑");
                BitmapUtils.convertViewToBitmap(getWindow(),
                        getWindow().getDecorView(), new BitmapUtils.CacheResultCallback() {

                            @Override
                            public void result(final Bitmap bitmap) {
                                try {
                                    // FileUtils is given the constructor context. The file name is
                                    // the app name plus a millisecond timestamp, so each save gets
                                    // a new name.
                                    FileUtils utils = new FileUtils(mContext);

                                    String imagePath = utils.saveBitmap(CommonUtils.getAppName(getContext()) + "_帐号截图" + System.currentTimeMillis(), bitmap);

                                    Message msg = new Message();
                                    // MSG_OK carries the path in msg.obj for the MediaStore
                                    // insert; MSG_ERROR carries the empty path, which the error
                                    // branch ignores.
                                    if (!TextUtils.isEmpty(imagePath)) {
                                        msg.what = MSG_OK;
                                    } else {
                                        msg.what = MSG_ERROR;
                                    }
                                    msg.obj = imagePath;
                                    mHandler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // An exception anywhere in the save sends MSG_ERROR with no
                                    // path, switching the title to the error state.
                                    mHandler.sendEmptyMessage(MSG_ERROR);
                                }
                            }
                        });
            }
        });
    }
}
