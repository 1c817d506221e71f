/*
 * Fetches notice text from NOTICE_URL and shows it in one reusable NoticeDialog. showNoticeDialog
 * prepares the dialog, then calls noticeRequest, which passes the content string to onFinished on
 * a RETSUCC reply with data and calls onFailure otherwise. On success the dialog is shown and
 * given the text and the dismiss callback. On failure the caller's onDismiss runs at once, so its
 * flow continues without a notice.
 */
package com.eldenix.sdk.manager;

import android.content.Context;

import com.eldenix.sdk.callback.StatusCode;
import com.eldenix.sdk.model.HttpRequestEntity;
import com.eldenix.sdk.model.RequestModel;
import com.eldenix.sdk.model.ResultCode;
import com.eldenix.sdk.network.DataCallback;
import com.eldenix.sdk.network.DoRequestUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.view.NoticeDialog;

public class NoticeManager {
    private static NoticeManager instance;
    private NoticeDialog noticeDialog;

    public static NoticeManager getInstance() {
        if (instance == null) {
            synchronized (NoticeManager.class) {
                if (instance == null) {
                    instance = new NoticeManager();
                }
            }
        }
        return instance;
    }

    public void noticeRequest(Context context, final SdkCallback callback) {
        DataCallback<ResultCode> dataCallback = new DataCallback<ResultCode>() {
            @Override
            public void callbackError(String error) {
                Logger.e("noticeRequest error:" + error);
                callback.onFailure();
            }

            @Override
            public void callbackSuccess(ResultCode result) {
                Logger.i("noticeRequest success:" + result.toString());
                // A RETSUCC reply with null data counts as failure. A reply missing the content
                // key still succeeds, with an empty string from optString.
                if (result.code == StatusCode.RETSUCC && result.data != null) {
                    String contentStr = result.data.optString("content");
                    callback.onFinished(contentStr);
                } else {
                    callback.onFailure();
                }
            }
        };
        HttpRequestEntity entity = new HttpRequestEntity();
        DoRequestUtils.doRequest(context, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("NOTICE_URL"), context, entity, "sdk_get_notice_loading"));
    }

    /**
     * A NoticeDialog still showing is reused; otherwise a new one is built on the SDK's current
     * context, as the activity of an earlier one may be gone.
     */
    public void showNoticeDialog(final NoticeDialog.DialogDismissCallback callback) {
        // The context comes from SdkAppManager rather than from an argument, so callers need no
        // activity of their own.
        final Context context = SdkAppManager.getInstance().getContext();
        if (noticeDialog == null || !noticeDialog.isShowing()) {
            noticeDialog = new NoticeDialog(context);
        }
        noticeRequest(context, new SdkCallback() {
            @Override
            public void onFailure() {
                callback.onDismiss();
            }

            @Override
            public void onFinished(String response) {
                // show runs before the text and listener are set, so setNoticeMsg fills a dialog
                // that is already on screen.
                noticeDialog.show();
                noticeDialog.setNoticeMsg(response);
                noticeDialog.setDismissListener(callback);
            }
        });
    }
}
