/*
 * Shows the privacy policy and the registration agreement in one web view inside a non-cancelable
 * dialog, switched by two tabs whose underline views mark the current one. urlFlag holds the
 * current page; clicking the other tab changes it and loads that page's URL from AgreementManager,
 * while clicking the current tab does nothing. Web links open in the view only when JsApi accepts
 * them as SDK pages, other web links go to the browser, and SSL errors cancel the load. Close and
 * OK both notify the DialogDismissCallback and dismiss, and OK also records acceptance.
 */
package com.eldenix.sdk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldenix.sdk.activity.IWebUrl;
import com.eldenix.sdk.activity.JsApi;
import com.eldenix.sdk.manager.AgreementManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;

import wendu.dsbridge.DWebView;

public class AgreementDialog extends Dialog implements IWebUrl, View.OnClickListener {

    private static final String TAG = AgreementDialog.class.getSimpleName();
    /**
     * Starts on the privacy tab and is set back to it on every show(), keeping it in step with the
     * visible underline.
     */
    public int urlFlag = AgreementManager.AGREEMENT_URL_FLAG_YSZC;
    private View v_agreement_switch_nav_index_yszc;
    private View v_agreement_switch_nav_index_zcxy;
    private ImageView iv_close;
    private LinearLayout ll_agreement_switch_nav_index_yszc, ll_agreement_switch_nav_index_zcxy;
    private Button btn_ok;
    private DWebView webView_dialog;
    private DialogDismissCallback dismissListener;
    /**
     * Read in initView, so a value set before the dialog is first created still hides the close
     * button.
     */
    private boolean isForce = false;

    public AgreementDialog(Context context) {
        super(context, ResourceMan.getStyleId(context,
                SdkAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Together these stop outside taps and the back key from closing the dialog, leaving only
        // close and OK.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void initView() {
        setContentView(ResourceMan.getLayoutId(getContext(),
                SdkAppManager.getInstance().getResName("SDK_DIALOG_AGREEMENT")));
        iv_close = (ImageView) findViewById(ResourceMan.getResourceId(getContext(), "iv_close"));
        ll_agreement_switch_nav_index_yszc = (LinearLayout) findViewById(ResourceMan.getResourceId(getContext(), "ll_agreement_switch_nav_index_yszc"));
        ll_agreement_switch_nav_index_zcxy = (LinearLayout) findViewById(ResourceMan.getResourceId(getContext(), "ll_agreement_switch_nav_index_zcxy"));
        v_agreement_switch_nav_index_yszc = findViewById(ResourceMan.getResourceId(getContext(), "v_agreement_switch_nav_index_yszc"));
        v_agreement_switch_nav_index_zcxy = findViewById(ResourceMan.getResourceId(getContext(), "v_agreement_switch_nav_index_zcxy"));
        btn_ok = (Button) findViewById(ResourceMan.getResourceId(getContext(), "btn_ok"));

        webView_dialog = (DWebView) findViewById(ResourceMan.getResourceId(getContext(), "webView_dialog"));
        // Page scripts reach JsApi under the name jsApi, and it is told the URL of each page as it
        // starts loading.
        final JsApi jsApi = new JsApi(getOwnerActivity(), webView_dialog);
        webView_dialog.addJavascriptInterface(jsApi, "jsApi");

        webView_dialog.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                jsApi.setPageUrl(url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.e(TAG, "onReceivedSslError");
                // cancel() stops the load instead of going on past the certificate error.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i("shouldOverrideUrlLoading url=" + url);
                return processUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Logger.i("shouldOverrideUrlLoading2 be call!");
                boolean handle = true;
                // Below Lollipop the request is not inspected and true is returned, so the web
                // view does not load it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    Logger.i("shouldOverrideUrlLoading2 url=" + url);
                    handle = processUrlLoading(view, url);
                }
                return handle;
            }

            // Returns true when the URL was dealt with here, either loaded into this view or
            // handed to the browser. Other schemes return false, so the web view loads them
            // itself.
            private boolean processUrlLoading(WebView view, String url) {
                boolean isHttp = url.startsWith(SCHEME_HTTP);
                boolean isHttps = url.startsWith(SCHEME_HTTPS);
                boolean handle = false;
                if (isHttp || isHttps) {
                    // Other sites open in the browser, away from the page's bridge.
                    if (JsApi.isSdkPage(url)) {
                        view.loadUrl(url);
                    } else {
                        UrlManager.getInstance().downloadByBrowser(getContext(), url);
                    }
                    handle = true;
                }
                return handle;
            }
        });

        // 默认显示关闭按钮, unless force was set before the views existed
        iv_close.setVisibility(isForce ? View.GONE : View.VISIBLE);
        iv_close.setOnClickListener(this);
        ll_agreement_switch_nav_index_yszc.setOnClickListener(this);
        ll_agreement_switch_nav_index_zcxy.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id, so the four clickable views need distinct ids.
        if (v.getId() == iv_close.getId()) {
            onCancel();
        } else if (v.getId() == ll_agreement_switch_nav_index_yszc.getId()) {
            // 切换隐私政策
            if (urlFlag != AgreementManager.AGREEMENT_URL_FLAG_YSZC) {
                urlFlag = AgreementManager.AGREEMENT_URL_FLAG_YSZC;
                v_agreement_switch_nav_index_yszc.setVisibility(View.VISIBLE);
                v_agreement_switch_nav_index_zcxy.setVisibility(View.INVISIBLE);
                // 加载隐私政策
                loadUrl(AgreementManager.getInstance().getUserAgreementUrl(urlFlag));
            }
        } else if (v.getId() == ll_agreement_switch_nav_index_zcxy.getId()) {
            // 切换用户注册协议
            if (urlFlag != AgreementManager.AGREEMENT_URL_FLAG_ZCXY) {
                urlFlag = AgreementManager.AGREEMENT_URL_FLAG_ZCXY;
                v_agreement_switch_nav_index_yszc.setVisibility(View.INVISIBLE);
                v_agreement_switch_nav_index_zcxy.setVisibility(View.VISIBLE);
                // 加载用户注册协议
                loadUrl(AgreementManager.getInstance().getUserAgreementUrl(urlFlag));
            }
        } else if (v.getId() == btn_ok.getId()) {
            onConform();
        }
    }

    @Override
    public void show() {
        // super.show() must run first: on the first show it runs onCreate, which finds the tab
        // views used below.
        super.show();
        // Each showing loads the privacy page, so its tab is marked again.
        urlFlag = AgreementManager.AGREEMENT_URL_FLAG_YSZC;
        v_agreement_switch_nav_index_yszc.setVisibility(View.VISIBLE);
        v_agreement_switch_nav_index_zcxy.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hide() {
        // Dismisses rather than only hiding the window, so it tears the dialog down like
        // dismiss().
        super.dismiss();
    }

    /**
     * Notifies the listener if one is set, dismisses, then marks the agreement as checked in
     * AgreementManager.
     */
    private void onConform() {
        if (dismissListener != null) {
            dismissListener.onConform();
        }
        dismiss();
        AgreementManager.getInstance().setAgreementChecked(true);
    }

    public void onCancel() {
        if (dismissListener != null) {
            dismissListener.onCancel();
        }
        dismiss();
    }

    public void setDismissListener(DialogDismissCallback dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * If the views already exist, the close button is hidden at once. Passing false only clears
     * the flag; an already hidden button stays hidden.
     */
    public void setForce(boolean force) {
        isForce = force;
        if (isForce) {
            if (iv_close != null)
                iv_close.setVisibility(View.GONE);
        }
    }

    public void loadUrl(final String url) {
        Logger.i("webView dialog load url:" + url);
        // Null or empty URLs are only logged, as are calls made before the web view has been
        // found.
        if (!TextUtils.isEmpty(url) && webView_dialog != null) {
            webView_dialog.loadUrl(url);
        }
    }

    public interface DialogDismissCallback {
        void onConform();
        void onCancel();
    }
}
