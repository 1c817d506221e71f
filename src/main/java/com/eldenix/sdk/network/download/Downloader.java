/*
 * Downloads an update APK through the system DownloadManager and installs it. The id, url, file
 * name and version of each enqueued download are saved in preferences, so a new instance for the
 * same url and version reports that download's state. Progress runs from a ContentObserver on the
 * downloads provider to updateView, which queries bytes and status and posts them to a main-looper
 * handler, and from there to callbackByStatus and the DownloadListener. A broadcast receiver for
 * completed downloads starts installation. Callers set the listener and call down() to start or
 * install; the context must be an Activity.
 */
package com.eldenix.sdk.network.download;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eldenix.sdk.manager.PermissionManager;
import com.eldenix.sdk.network.NetworkUtils;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.view.NetTipsDialog;

import java.io.File;

public class Downloader {

    public static final String TAG = Downloader.class.getSimpleName();
    public final static Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    /**
     * realDown writes all four keys; the constructor, installApk and the url and version checks
     * read them back.
     */
    private String KEY_DOWNLOAD_ID = "sdk_key_downloadId";
    private String KEY_DOWNLOAD_NAME = "sdk_key_download_name";
    private String KEY_DOWNLOAD_URL = "sdk_key_download_url";
    private String KEY_DOWNLOAD_VERSION = "sdk_key_download_version";

    /**
     * The size last reported while running; an update is passed on only when the new size differs.
     */
    private long downloadSize;
    private long totalSize;

    /**
     * 0 means no download is known, and updateView does nothing until the id is positive; the
     * value is loaded in the constructor and replaced by each enqueue.
     */
    private long downloadId = 0;
    /**
     * The last status seen by callbackByStatus; down() installs only when this is
     * STATUS_SUCCESSFUL and isComplete is also set.
     */
    private int downloadStatus = DownloadManager.STATUS_PENDING;
    private int downloadType = 1;
    private String download_file_name = "sdk_update_temp.apk";

    private Context context;
    private PermissionManager permissionManager;

    private DownloadManagerPro downloadManagerPro;

    private DownloadChangeObserver downloadObserver;
    private DownloadListener downloadListener;
    private Handler handler;
    private DownloadManager downloadmanager = null;

    private String downloadUrl;// 下载的用户填入的下载URL
    private String downloadVersion;// 下载的apk版本
    private boolean isComplete = false;// 下载是否已完成
    private boolean isDownloading = false;// 是否正在下载

    public Downloader(Context context, String downloadUrl, String downloadVersion) {
        this.context = context;
        this.permissionManager = PermissionManager.getInstance((Activity) context);
        this.downloadUrl = downloadUrl;
        this.downloadVersion = downloadVersion;
        downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManagerPro = new DownloadManagerPro(downloadmanager);

        // Receives updateView's messages (arg1 downloaded bytes, arg2 total bytes, obj the status)
        // and runs callbackByStatus on the main thread, whichever thread the observer fired on.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 实时更新界面
                int downloadSize = msg.arg1;
                int totalSize = msg.arg2;
                int downloadStatus = (int) msg.obj;
                Logger.d("downloadSize:" + downloadSize + ",totalSize:" + totalSize + ",status:" + downloadStatus);
                callbackByStatus(downloadStatus, downloadSize, totalSize);
            }
        };

        // Restores the last enqueued id and, if it belongs to the same url and version, reports
        // its current state; that message is handled later on the main looper, so a listener set
        // right after construction on the main thread receives it.
        downloadId = ApplicationPrefUtils.getLong(context, KEY_DOWNLOAD_ID, 0);
        if (isSameDownloadUrl(downloadUrl) && isSameUpdateVersion(downloadVersion)) {
            updateView();
        }
        // Registered at construction, so a restored download is followed before down() is called.
        registerObserver();

    }

    /**
     * 下载完成
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            Logger.e(TAG, "下载完成：" + downId + ",action:" + intent.getAction());
            // Only this download, and only when it succeeded; a failure reaches the listener
            // through the observer.
            if (downloadListener != null && downId == downloadId
                    && downloadManagerPro.getBytesAndStatus(downloadId)[2] == DownloadManager.STATUS_SUCCESSFUL) {
                downloadListener.onComplete();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    installApk();
                }
                // Marks the download as done, so a later down() with a successful status installs
                // instead of enqueuing.
                isComplete = true;
            }
        }
    };

    /**
     * 内容改变监听接口，获取下载进度
     */
    class DownloadChangeObserver extends ContentObserver {

        /**
         * registerObserver builds this with a null handler, so onChange runs on a binder thread;
         * updateView only queries the download and posts the result to the main handler.
         */
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Fires for any change under the downloads URI, including other downloads; updateView
            // queries only downloadId.
            updateView();
        }
    }

    /**
     * 更新下载进度，发送到 handler更新progress
     */
    private void updateView() {
        // getBytesAndStatus returns downloaded bytes, total bytes and status in that order, as the
        // handler reads them.
        if (downloadId > 0) {
            int[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(downloadId);
            handler.sendMessage(handler.obtainMessage(0, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));
        }
    }

    /**
     * 根据下载状态回调监听
     *
     * @param downloadStatus 下载情况
     * @param downloadSize   已下载的文件大小
     * @param totalSize      需要下载的总大小
     */
    private void callbackByStatus(int downloadStatus, long downloadSize, long totalSize) {
        // Stored before dispatch so down() sees the latest status; the PAUSED, RUNNING, SUCCESSFUL
        // and FAILED branches call the listener without a null check.
        this.downloadStatus = downloadStatus;
        switch (downloadStatus) {
            case DownloadManager.STATUS_PENDING:
                Logger.v(TAG, "STATUS_PENDING");
                break;
            case DownloadManager.STATUS_PAUSED:
                Logger.v(TAG, "STATUS_PAUSED");
                downloadListener.onPause();
                break;
            case DownloadManager.STATUS_RUNNING:
                Logger.v(TAG, "STATUS_RUNNING");
                // Repeated notices with the same size are dropped: two notices at 4096 bytes
                // produce one onUpdate.
                if (this.downloadSize != downloadSize) {
                    this.downloadSize = downloadSize;
                    this.totalSize = totalSize;
                    downloadListener.onUpdate(downloadSize, totalSize);
                }
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                Logger.v(TAG, "下载完成");
                // Set here as well as in the receiver, so down() installs directly once success is
                // reported.
                isComplete = true;
                isDownloading = false;
                downloadListener.onComplete();
                break;
            case DownloadManager.STATUS_FAILED:
                Logger.v(TAG, "STATUS_FAILED");
                // The failed entry is removed from DownloadManager; the next realDown enqueues
                // under a new id.
                downloadmanager.remove(downloadId);
                isComplete = false;
                isDownloading = false; // down() may start it again
                downloadListener.onError();
                break;
        }

    }

    /**
     * 安装apk
     */
    private void installApk() {
        Logger.i(TAG, "start installApk");
        // The name comes from preferences, as realDown saved it, so a Downloader built later with
        // a restored id finds the same file.
        download_file_name = ApplicationPrefUtils.getString(context, KEY_DOWNLOAD_NAME, "");
        File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + download_file_name);
        Logger.i("[downloader] installApk filePath:" + download_file_name);
        if (apkFile.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri data = Uri.fromFile(apkFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    data = downloadmanager.getUriForDownloadedFile(downloadId);
                }
                intent.setDataAndType(data, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.showToast(context, "更新已完成，请打开下载器安装最新游戏包！");
            }
        } else {
            Logger.e(TAG, "file not exit ! download retry! ");
            CommonUtils.showToast(context, "文件不存在，将重新下载");
            // isComplete is cleared before down() is called again, so down() does not go straight
            // back to installApk.
            isComplete = false;
            down();
        }

    }

    /**
     * 是否是相同的下载地址, 是否重复下载的是同一个apk
     */
    private boolean isSameDownloadUrl(String newDownloadUrl) {
        // Compared with the url saved by the last realDown; together with the version check, this
        // decides whether the constructor reports the stored download.
        String lastDownloadUrl = ApplicationPrefUtils.getString(context, KEY_DOWNLOAD_URL, "");
        boolean isSame = lastDownloadUrl.equals(newDownloadUrl);
        Logger.i("[downloader] isSameDownloadUrl:" + isSame + "\n ,lastUrl:" + lastDownloadUrl + "\n ,newUrl:" + newDownloadUrl);
        return isSame;
    }

    /**
     * 是否是相同的下载版本, 是否重复下载的是同一个apk
     */
    private boolean isSameUpdateVersion(String newDownloadVersion) {
        String lastDownloadVersion = ApplicationPrefUtils.getString(context, KEY_DOWNLOAD_VERSION, "");
        boolean isSame = lastDownloadVersion.equals(newDownloadVersion);
        Logger.i("[downloader] isSameUpdateVersion:" + isSame + "\n ,lastUrl:" + lastDownloadVersion + "\n ,newUrl:" + newDownloadVersion);
        return isSame;
    }

    /**
     * 下载操作
     */
    private void realDown() {
        // 判断是否有sd卡权限
        if (permissionManager.lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Only asks for permission; no download is enqueued on this call.
            permissionManager.requestPermissions();
        } else {// 有sd卡读写权限,直接更新
            // Blocks a second enqueue while one runs; the SUCCESSFUL and FAILED statuses clear the
            // flag.
            if (isDownloading) {
                CommonUtils.showToast(context, "下载更新中，请耐心等待哦~");
            } else {
                Uri resource = Uri.parse(downloadUrl);
                // 创建下载任务
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdir();
                // The name is the package name, an underscore, the current millis and ".apk", so
                // each enqueue writes a new file.
                download_file_name = context.getPackageName() + "_" + System.currentTimeMillis() + ".apk";
                Logger.i("开始下载操作:" + download_file_name);
                // Mobile and Wi-Fi are allowed but roaming is not, and the system shows a
                // notification.
                DownloadManager.Request request = new DownloadManager.Request(resource)
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                        .setAllowedOverRoaming(false)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, download_file_name);

                downloadId = downloadmanager.enqueue(request);
                // Saved so that a new Downloader and installApk can find this download again.
                ApplicationPrefUtils.setLong(context, KEY_DOWNLOAD_ID, downloadId);
                ApplicationPrefUtils.setString(context, KEY_DOWNLOAD_URL, downloadUrl);
                ApplicationPrefUtils.setString(context, KEY_DOWNLOAD_NAME, download_file_name);
                ApplicationPrefUtils.setString(context, KEY_DOWNLOAD_VERSION, downloadVersion);

                downloadListener.onStart();
                isDownloading = true;
            }
        }
    }

    public void down() {
        Logger.i("call down(), downloadStatus:" + downloadStatus + ", isComplete:" + isComplete);
        // Installs only when both the status and isComplete mark success; a successful status
        // without isComplete starts nothing and only makes sure the observer and receiver are
        // registered.
        if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
            if (isComplete) {
                // 已经下载完了直接安装
                download_file_name = ApplicationPrefUtils.getString(context, KEY_DOWNLOAD_NAME, "");
                Logger.i("download file:" + download_file_name);
                installApk();
                return;
            }
        } else {
            // 检查 网络情况
            int netType = NetworkUtils.getNetWorkType(context);
            // Off Wi-Fi, the download starts only after the user confirms in NetTipsDialog.
            if (netType != ConnectivityManager.TYPE_WIFI) {
                new NetTipsDialog((Activity) context, new NetTipsDialog.Callback() {

                    @Override
                    public void onConfirm() {
                        realDown();
                    }
                }).show();
            } else {
                realDown();
            }
        }
        // Repeat calls do nothing, because registerObserver checks downloadObserver.
        registerObserver();
    }

    /**
     * 注册ContentObserver和BroadcastReceiver, once for this Downloader
     */
    private void registerObserver() {
        // downloadObserver doubles as the registered flag; the receiver is registered on the
        // application context, not on the Activity.
        if (downloadObserver == null) {
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter((DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
            downloadObserver = new DownloadChangeObserver(null);
            context.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
        }
    }


    /**
     * Must be set before progress messages arrive, because callbackByStatus calls it without a
     * null check.
     */
    public void setDownloadListener(DownloadListener listener) {
        this.downloadListener = listener;
    }

    public void setDownloadType(int type) {
        this.downloadType = type;
    }

    /**
     * Used by the next realDown; the constructor's same-url check does not run again.
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDownloadVersion(String downloadVersion) {
        this.downloadVersion = downloadVersion;
    }

}
