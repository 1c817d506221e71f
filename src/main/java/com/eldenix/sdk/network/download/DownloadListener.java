/*
 * Callbacks for the stages of a download, which Downloader calls on start, size change, pause,
 * completion and failure. It also holds int codes for progress and error cases that these methods
 * do not take.
 */
package com.eldenix.sdk.network.download;

/**
 * 下载进度监听
 */
public abstract class DownloadListener {

    /**
     * Codes from 100 up name error reasons; UPDATE marks a progress update.
     */
    public static final int UPDATE = 1;// 更新进度

    public static final int UNKNOW_ERROR = 100;// 未知错误

    public static final int EXIST_FULL_APK = 101;// 本地已存在完整apk

    public static final int GET_APK_SIZE_FAIL = 102;// 拿到apk的文件长度失败

    public static final int CREATE_APK_FILE_FAIL = 103;// 创建apk文件到本地失败

    public static final int NETWORK_UNAVAILABLE_ERROR = 104;// 网络不可用

    /**
     * 开始下载
     */
    public abstract void onStart();

    /**
     * 下载完成
     */
    public abstract void onComplete();

    /**
     * 更新下载情况
     */
    public abstract void onUpdate(long downloadSize, long totalSize);

    /**
     * 下载暂停
     */
    public abstract void onPause();

    /**
     * 下载失败
     */
    public abstract void onError();

}
