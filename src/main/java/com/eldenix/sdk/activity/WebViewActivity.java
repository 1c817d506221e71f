package com.eldenix.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.utils.util.AndroidBug5497Workaround;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import wendu.dsbridge.DWebView;

public class WebViewActivity extends Activity implements IWebUrl, View.OnClickListener {

    public static final String TAG = WebViewActivity.class.getSimpleName();
    private DWebView webView;
    private TextView tv_title;
    private TextView tv_back;
    private LoadingDialog loadingDialog;
    /**
     * This Referer is sent with every pay page load; the "referer" extra replaces the default when
     * the intent has extras.
     */
    private String configReferer = NAME_DEFAULT_REFERER_DEMAIN;
    /**
     * Set from the "isForPay" extra. It chooses the load path that adds a Referer and turns off
     * the pagestyle orientation switch.
     */
    private boolean isForPay = false;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceMan.getLayoutId(this, SdkAppManager.getInstance().getResName("SDK_DIALOG_WEBVIEW_LAYOUT")));
        tv_title = (TextView) findViewById(ResourceMan.getResourceId(this, "tv_title"));
        tv_back = (TextView) findViewById(ResourceMan.getResourceId(this, "tv_back"));
        webView = (DWebView) findViewById(ResourceMan.getResourceId(this, "webView_dialog"));

        AndroidBug5497Workaround.assistActivity(this);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(this);
        tv_title.setText(title);
        Logger.d("WebViewActivity init(),url:" + url + ",title:" + title);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both extras are read only when the intent carries extras; otherwise the defaults
            // above stay.
            isForPay = bundle.getBoolean("isForPay", false);
            configReferer = bundle.getString("referer", NAME_DEFAULT_REFERER_DEMAIN);
        }

        loadingDialog = new LoadingDialog(this);
        // The dialog is cancelable, so the user can dismiss it if the page never reaches 80%.
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        // 添加js接口
        final JsApi jsApi = new JsApi(this, webView);
        webView.addJavascriptInterface(jsApi, "jsApi");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Keeps the bridge's page url current, so JsApi's SDK-page checks see the page now
                // loading, not the one that opened the activity.
                jsApi.setPageUrl(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Runs only below Android M. From M on, the request overload reports errors, so
                // each error is handled once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    handleWebError(errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors of images, scripts and other parts of the page leave the page open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                    handleWebError(error.getErrorCode(),error.getDescription().toString(),request.getUrl().toString());
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                Logger.e("[webview] onReceivedSslError");
                // Any SSL error cancels the load instead of letting it go on; nothing else is done
                // here.
                handler.cancel();
            }

            // Every path ends in finish, so any handled error closes the page. An app-scheme url
            // is first offered to an outside app, and if none can take it, a toast asks the user
            // to check that the app is installed.
            public void handleWebError(int errorCode, String description, String url) {
                Logger.e("[webview] onReceivedError, errorCode: " + errorCode + ",description: " + description + ",url: " + url);
                if (url.startsWith(SCHEME_WEIXIN)
                        || url.startsWith(SCHEME_ALIPAYS)
                        || url.startsWith(SCHEME_ALIPAY)
                        || url.startsWith(SCHEME_TEL)
                        || url.startsWith(SCHEME_QQ_GROUP)
                        || url.startsWith(SCHEME_QQ)
                        || url.startsWith(SCHEME_QQ_GROUP_API)
                        || url.startsWith(SCHEME_QQ_API)
                        || url.startsWith(SCHEME_MAILTO)
                ) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        CommonUtils.showToast(WebViewActivity.this, "请检查相关应用是否已经安装");
                        Logger.e("url不能处理，" + url);
                        finish();
                        return;
                    }
                }

                finish();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i("shouldOverrideUrlLoading url=" + url);
                // Returning true stops the web view's own load, because processUrlLoading has
                // already loaded or handed off the url.
                return processUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Logger.i("shouldOverrideUrlLoading2 be call!");
                // Defaults to true, so below Lollipop the request is not read and the load is
                // stopped.
                boolean isHandle = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    Logger.i("shouldOverrideUrlLoading2 url=" + url);
                    isHandle = processUrlLoading(view, url);
                }
                return isHandle;
            }

            @SuppressLint("SourceLockedOrientationActivity")
            private boolean processUrlLoading(WebView webView, String url) {
                // Returns false, which lets the web view load the url by itself, for an empty url
                // and for a non-http scheme outside the app list. Returns true when it has loaded
                // or handed off the url itself.
                if (!TextUtils.isEmpty(url)) {
                    if (!url.startsWith(SCHEME_HTTP) && !url.startsWith(SCHEME_HTTPS)) {
                        if (url.startsWith(SCHEME_WEIXIN)
                                || url.startsWith(SCHEME_ALIPAYS)
                                || url.startsWith(SCHEME_ALIPAY)
                                || url.startsWith(SCHEME_TEL)
                                || url.startsWith(SCHEME_QQ_GROUP)
                                || url.startsWith(SCHEME_QQ)
                                || url.startsWith(SCHEME_QQ_GROUP_API)
                                || url.startsWith(SCHEME_QQ_API)
                                || url.startsWith(SCHEME_MAILTO)
                        ) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                CommonUtils.showToast(WebViewActivity.this, "请检查相关应用是否已经安装");
                                Logger.e("url不能处理，" + url);
                                finish();
                                return true;
                            }

                            // The activity closes once the outside app starts, rather than staying
                            // on this page.
                            finish();
                            return true;
                        }

                        return false;
                    } else {
                        Logger.i("[webview] open url:" + url);
                        if (!isForPay) {
                            if (url.contains("pagestyle=1")) {
                                Logger.i("检测到url包含竖屏：" + url);
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            } else if (url.contains("pagestyle=2")) {
                                Logger.i("检测到url包含横屏：" + url);
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            }
                            webView.loadUrl(url);
                        } else {
                            Logger.i("isForPay , referer:" + configReferer);
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", configReferer);
                            // In pay mode, every followed link carries the same Referer as the
                            // first load.
                            webView.loadUrl(url, extraHeaders);
                        }
                        // Returning true tells the web view not to load the url itself, since it
                        // was loaded above with the chosen headers.
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });

        // 设置WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            // 进度回调
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                if (loadingDialog != null) {
                    // The dialog is dismissed from 80% on, before the load completes.
                    if (newProgress >= 80) {
                        loadingDialog.dismiss();
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // 背景透明
        webView.setBackgroundColor(Color.TRANSPARENT);

        // With no url nothing loads, and the loading dialog stays up until the user cancels it.
        if (!TextUtils.isEmpty(url)) {
            Logger.d("startWebView url="+url);
            if (isForPay) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", configReferer);
                webView.loadUrl(url, extraHeaders);
            } else {
                webView.loadUrl(url);
            }


        }

    }

    @Override
    public void onClick(View v) {
        // The title bar's back text acts like the device back button.
        if (v.getId() == tv_back.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null) {
            // Steps back one page while history remains; only on the first page does it close.
            if (webView.canGoBack()) {
                webView.goBack();
            }else {
                close();
            }
        }
        else {
            close();
        }
    }

    /**
     * Dismisses the dialog, then clears, stops and destroys the web view before finishing; the web
     * view cannot be used after this.
     */
    private void close() {

        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if(webView != null) {
            webView.clearHistory();
            webView.stopLoading();
            webView.destroy();
        }

        finish();
    }
}
