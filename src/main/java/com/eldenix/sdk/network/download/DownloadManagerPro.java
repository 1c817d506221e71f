/*
 * Looks up one system download by id and returns its progress and status as an int array. The
 * DownloadManager handed to the constructor is kept and used for every query. Each call runs one
 * query, reads only the first row and closes the cursor before returning.
 */
package com.eldenix.sdk.network.download;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * DownloadManager 查询封装
 */
public class DownloadManagerPro {

    private DownloadManager downloadManager;

    public DownloadManagerPro(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * @return {已下载字节数, 总字节数, DownloadManager.STATUS_*}，查不到时为 {-1, -1, 0}
     */
    public int[] getBytesAndStatus(long downloadId) {
        // These defaults stay when the cursor is null or empty, so a caller can spot an unknown id
        // by the -1 byte counts.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                bytesAndStatus[0] = (int) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = (int) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // Closing in finally also releases the cursor when getColumnIndexOrThrow throws for a
            // missing column.
            if (cursor != null) {
                cursor.close();
            }
        }
        return bytesAndStatus;
    }
}
