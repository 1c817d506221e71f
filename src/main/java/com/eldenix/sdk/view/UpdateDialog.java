/*
 * Shows an update prompt that either runs an in-app download or sends the user to a browser,
 * depending on the update type in the UpdateConfig. onCreate builds the views, sets cancelability,
 * fills the message and action button from the config, and for type 1 creates a Downloader whose
 * listener callbacks feed handleState. handleState maps an integer state to one of three panels
 * (init, downloading, finished), runs a looping rotation animation and writes progress text from
 * the shared mProgress field. Either action button starts the download or opens the URL, while the
 * close icon notifies the DialogDismissCallback and then dismisses.
 */
package com.eldenix.sdk.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.model.UpdateConfig;
import com.eldenix.sdk.network.download.DownloadListener;
import com.eldenix.sdk.network.download.Downloader;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;

/**
 * 
 * FileName: UpdateDialog.java
 * Description: 版本更新对话框
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

	/**
	 * The context passed in, used for the Downloader and the browser launch, while view lookups
	 * use getContext().
	 */
	private Context mContext;

	/**
	 * These ints are read only by handleState: onCreate picks INIT for type 1 and UPDATE_OUT
	 * otherwise, and the download listener moves to DOWNLOADING, PAUSE and FINISH.
	 */
	private final int STATE_DOWN_UPDATE_OUT = -1;// external update.
	private final int STATE_DOWN_INIT = 1;// init.
	private final int STATE_DOWN_START = 2;// start.
	private final int STATE_DOWN_PAUSE = 3;// pause.
	private final int STATE_DOWNLOADING = 4;// downing.
	private final int STATE_DOWN_FINISH = 5;// downloaded.

	private UpdateConfig updateConfig;// 更新配置模型类

	private DialogDismissCallback dismissListener;

	private Button btn_ok;
	private TextView tv_msg;
	private ImageView iv_close;

	private View update_view_init;
	// 进行中
	private View update_view_downloading;
	private ImageView iv_update_outer;
	// 开始下载，而非恢复下载、继续下载 提示。
	private TextView tv_update_tips;
	// 进度和百分比。
	private LinearLayout ll_update_progress;
	private TextView tv_update_progress;
	private ProgressBar pb_update_download;
	// 完成
	private View update_view_download_finish;
	private Button btn_update_finish;

	/**
	 * Decides in onCreate whether the dialog can be cancelled and whether the close icon shows; it
	 * starts true and no code in this class reassigns it.
	 */
	private boolean isForce = true;
	/**
	 * Last computed percentage, written by the download listener and read by handleState; initView
	 * resets it to 0.
	 */
	private int mProgress = 0;

	/**
	 * Guards against starting a second rotation animator on every progress callback; reset when the
	 * spinner stops, at the download's end or when the dialog closes.
	 */
	public boolean isAnimateRunning = false;
	private ObjectAnimator anim;

	private Downloader downloader;

	public UpdateDialog(Context context, UpdateConfig updateConfig) {
		// The dialog theme is looked up by resource name at runtime, so a style must exist under
		// the name SdkAppManager returns for SDK_DIALOG_STYLE.
		super(context, ResourceMan.getStyleId(context, SdkAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));

		this.mContext = context;

		this.updateConfig = updateConfig;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views must exist before the steps below, because they touch iv_close, tv_msg and btn_ok.
		initView();

		setCanceledOnTouchOutside(false);

		// 是否强制更新,默认为true。
		// 强制更新时不允许取消对话框。
		if (isForce) {
			setCancelable(false);
			iv_close.setVisibility(View.GONE);
		} else {
			setCancelable(true);
			iv_close.setVisibility(View.VISIBLE);
		}

		// 更新信息及更新地址
		setUpdateConfig(updateConfig);

		// 更新方式，1为内置下载。
		if (updateConfig.getUpdateType() == 1) {
			// downloader is created only on this path, which is why onClick checks it for null
			// before calling down().
			initDownloader();
			handleState(STATE_DOWN_INIT);
		} else {
			handleState(STATE_DOWN_UPDATE_OUT);
		}
	}

	private void initView() {
		// Every view below is found by an id name resolved at runtime, so the layout must define
		// each name used here.
		setContentView(ResourceMan.getLayoutId(getContext(),
				SdkAppManager.getInstance().getResName("SDK_DIALOG_UPDATE")));

		iv_close = (ImageView) findViewById(ResourceMan.getResourceId(getContext(), "iv_close"));

		update_view_init = findViewById(ResourceMan.getResourceId(getContext(), "update_view_init"));
		tv_msg = (TextView) findViewById(ResourceMan.getResourceId(getContext(), "tv_msg"));
		btn_ok = (Button) findViewById(ResourceMan.getResourceId(getContext(), "btn_ok"));

		update_view_downloading = findViewById(ResourceMan.getResourceId(getContext(),
				"update_view_downloading"));
		iv_update_outer = (ImageView) findViewById(ResourceMan.getResourceId(getContext(), "iv_update_outer"));
		tv_update_tips = (TextView) findViewById(ResourceMan.getResourceId(getContext(), "tv_update_tips"));
		ll_update_progress = (LinearLayout) findViewById(ResourceMan
				.getResourceId(getContext(), "ll_update_progress"));
		tv_update_progress = (TextView) findViewById(ResourceMan.getResourceId(getContext(),
				"tv_update_progress"));
		pb_update_download = (ProgressBar) findViewById(ResourceMan.getResourceId(getContext(),
				"pb_update_download"));

		update_view_download_finish = findViewById(ResourceMan.getResourceId(getContext(),
				"update_view_download_finish"));
		btn_update_finish = (Button) findViewById(ResourceMan
				.getResourceId(getContext(), "btn_update_finish"));

		mProgress = 0;
		pb_update_download.setProgress(0);

		btn_ok.setOnClickListener(this);
		btn_update_finish.setOnClickListener(this);

		iv_close.setOnClickListener(this);

	}

	// 根据不同状态显示不同的view。
	// 进行外部下载时，始终显示init界面。
    private void handleState(int state) {
		Logger.i("update handleState(), state:" + state);

		// Each known state shows exactly one panel: INIT and UPDATE_OUT the init panel, START,
		// PAUSE and DOWNLOADING the downloading panel, FINISH the finished panel.
		if (state == STATE_DOWN_INIT || state == STATE_DOWN_UPDATE_OUT) {
			update_view_init.setVisibility(View.VISIBLE);
		} else {
			update_view_init.setVisibility(View.GONE);
		}
		if (state == STATE_DOWN_START || state == STATE_DOWN_PAUSE
				|| state == STATE_DOWNLOADING) {
			update_view_downloading.setVisibility(View.VISIBLE);
		} else {
			update_view_downloading.setVisibility(View.GONE);
		}
		if (state == STATE_DOWN_FINISH) {
			update_view_download_finish.setVisibility(View.VISIBLE);
		} else {
			update_view_download_finish.setVisibility(View.GONE);
		}

		switch (state) {
		case STATE_DOWN_INIT:
			break;
		case STATE_DOWN_START:
		case STATE_DOWNLOADING:
		case STATE_DOWN_PAUSE:
			if (state == STATE_DOWN_START) {
				tv_update_tips.setVisibility(View.VISIBLE);
			} else {
				tv_update_tips.setVisibility(View.GONE);
			}

			// 更新中状态（进行中与暂停两状态）才显示进度和百分比。
			if (state == STATE_DOWNLOADING || state == STATE_DOWN_PAUSE) {
				ll_update_progress.setVisibility(View.VISIBLE);
			} else {
				ll_update_progress.setVisibility(View.GONE);
			}

			// 更新中状态-外圈 转动动画。
			if (!isAnimateRunning) {
				// Turns the outer ring from 0 to 360 degrees every 1200 ms, easing at both ends,
				// and restarts each turn from 0.
				anim = ObjectAnimator.ofFloat(iv_update_outer,
						"rotation", 0f, 360f).setDuration(1200);

				anim.setInterpolator(new AccelerateDecelerateInterpolator());
				// 无限循环
				anim.setRepeatCount(ValueAnimator.INFINITE);
				
				
				anim.setRepeatMode(ValueAnimator.RESTART);
				anim.start();

				isAnimateRunning = true;
			}

			// Example: onUpdate with 512 of 2048 bytes sets mProgress to 25, so the bar shows 25
			// and the text reads 更新中 - 25 %; a pause keeps the bar at its last value and shows the
			// pause message instead.
			if (state != STATE_DOWN_START) {
				if (pb_update_download != null && mProgress >= 0) {
					pb_update_download.setProgress(mProgress);

					if (state == STATE_DOWNLOADING) {
						tv_update_progress.setText("更新中 - " + mProgress
								+ " %");
					} else if (state == STATE_DOWN_PAUSE) {
						tv_update_progress.setText("更新已暂停，请在 [下载管理] 中继续");
					}
				}
			}
			break;
		case STATE_DOWN_FINISH:// local apk download completely.
			// Only this state and onStop cancel the spinner, so a paused download leaves it
			// turning.
			stopAnimate();
			break;
		case STATE_DOWN_UPDATE_OUT:

			break;

		default:
			break;
		}
	}

	/**
	 * Cancelling and clearing the flag together lets the next downloading state build a fresh
	 * animator.
	 */
	private void stopAnimate() {
		if (anim != null) {
			anim.cancel();
		}
		isAnimateRunning = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping here resets the flag, so a dialog shown again restarts the rotation.
		stopAnimate();
	}

	/**
	 * 初始化用于异步下载的Downloader
	 * */
	private void initDownloader() {

		// URL and version are passed here, and URL, version and type are set again below from the
		// same config, so both places must read the same source.
		downloader = new Downloader(mContext, getUpdateConfig()
				.getUpdateUrl(), getUpdateConfig().getUpdateVersion());
		// These callbacks reach views through handleState, so they rely on being delivered on the
		// main thread.
		downloader.setDownloadListener(new DownloadListener() {

			@Override
			public void onUpdate(long completeSize, long apkFileSize) {

				// 先转为double，避免整数除法使进度变为0.
				mProgress = (int) ((double) completeSize / (double) apkFileSize * 100);

				// If apkFileSize is 0 the double division above gives NaN or Infinity, which the
				// int cast turns into 0 or Integer.MAX_VALUE.
				Logger.d("onUpdate, completeSize:" + mProgress
						+ ",apkFileSize:" + apkFileSize + ",progress:"
						+ mProgress);

				// 更新中。
				handleState(STATE_DOWNLOADING);
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onPause() {
				Logger.i("Downloader, onPause()");
				handleState(STATE_DOWN_PAUSE);

			}

			@Override
			public void onError() {

			}

			@Override
			public void onComplete() {
				// Forces 100 so the stored progress ends complete even when the last onUpdate
				// reported less.
				mProgress = 100;

				Logger.i("Downloader, onComplete()");
				handleState(STATE_DOWN_FINISH);
			}
		});
		if(null != downloader){
			downloader.setDownloadUrl(updateConfig.getUpdateUrl());
			downloader.setDownloadVersion(updateConfig.getUpdateVersion());
			downloader.setDownloadType(updateConfig.getUpdateType());
		}
	}

	/** 设置更新内容 */
	public void setUpdateConfig(UpdateConfig updateConfig) {
		// The field keeps whatever is passed, even null; only the local parameter becomes an empty
		// UpdateConfig so the message and button can still be set. btn_ok is used without a null
		// check, so call this only after onCreate has built the views.
		this.updateConfig = updateConfig;
		if (updateConfig == null) {
			updateConfig = new UpdateConfig();
		}

		setUpdateMsg(updateConfig.getUpdateMsg());
		setUpdateUrl(updateConfig.getUpdateUrl());

	}

	/** 设置更新信息 */
	private void setUpdateMsg(String msg) {
		if (tv_msg != null) {
			tv_msg.setText(msg);
		}
	}

	/** 设置更新地址 */
	private void setUpdateUrl(String url) {
		// A null or empty URL hides the action button, since there is nothing to download or open.
		if (!TextUtils.isEmpty(url)) {
			btn_ok.setVisibility(View.VISIBLE);
		} else {
			btn_ok.setVisibility(View.GONE);
		}
	}

	public UpdateConfig getUpdateConfig() {
		return updateConfig;
	}

	private void pop() {
		// The callback fires only on this close icon path; other dismiss calls skip it.
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
		dismiss();
	}

	@Override
	public void onClick(View v) {
		// btn_ok and btn_update_finish share one branch, so tapping the finish button calls down()
		// again or reopens the URL.
		if (v.getId() == iv_close.getId()) {
			pop();
		} else if (v.getId() == btn_ok.getId()
				|| v.getId() == btn_update_finish.getId()) {

			if (updateConfig != null
					&& !TextUtils.isEmpty(updateConfig.getUpdateUrl())) {
				// Type 1 starts the built-in download; every other type opens the URL in the
				// browser.
				if (updateConfig.getUpdateType() == 1) {
					if (null != downloader) {
						downloader.down();
					}
					
				} else {
					Logger.e("外部下载更新："
							+ getUpdateConfig().getUpdateUrl());
					UrlManager.getInstance().downloadByBrowser(mContext, getUpdateConfig().getUpdateUrl());

				}

			} else {
				// Shown when the config or its URL is missing; the application context keeps the
				// toast independent of the dialog window.
				CommonUtils.showToast(getContext().getApplicationContext(),
						"下载链接配置异常");
			}

		}
	}

	/** 对话框关闭回调 */
	public interface DialogDismissCallback {
		/**
		 * Implemented by the caller to learn that the user closed the dialog with the close icon.
		 */
		public void onDismiss();
	}
}
