/*
 * Robolectric tests of the update dialog and its downloader. A dialog is built from an
 * UpdateConfig holding type, URL, version and message. Its OK button either puts the APK into the
 * system download manager (type 1) or opens the URL in a browser (type 2). The tests act for the
 * download manager by setting a request's status and byte counts on its shadow and notifying
 * Downloader.CONTENT_URI, or by sending the completion broadcast. They then check which of the
 * init, downloading and finish views is visible, the progress text, the values kept in preferences
 * and the install intent.
 */
package com.eldenix.sdk.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.eldenix.sdk.TestHost;
import com.eldenix.sdk.model.UpdateConfig;
import com.eldenix.sdk.network.download.DownloadListener;
import com.eldenix.sdk.network.download.Downloader;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import static com.eldenix.sdk.TestHost.app;
import static com.eldenix.sdk.TestHost.click;
import static com.eldenix.sdk.TestHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    private static final String URL = "http://dl.sdkhost.example/game-2.0.apk";

    /**
     * Set by open so that tests can inspect the permission requests of the game activity.
     */
    private Activity game;

    @Before
    public void setUp() {
        // Robolectric numbers downloads from 0; on a device the ids are row ids from 1 on.
        ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
    }

    private UpdateDialog open(int type, String url) throws Exception {
        // Every call starts the game again and replaces the game field.
        game = TestHost.initGame();
        UpdateConfig config = new UpdateConfig();
        config.setUpdateType(type);
        config.setUpdateUrl(url);
        config.setUpdateVersion("2.0");
        config.setUpdateMsg("新版本 2.0");
        UpdateDialog dialog = new UpdateDialog(game, config);
        dialog.show();
        TestHost.idle(50);
        return dialog;
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static String pref(String key) {
        return ApplicationPrefUtils.getString(app(), key, null);
    }

    /** Sets what the download manager reports for the download and tells the observers. */
    private static void report(long id, int status, long bytes, long total) {
        // The shadow request holds what the download manager reports on a query; notifying the
        // content URI makes observers query again, and the idle lets the dialog update.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(id));
        request.setStatus(status);
        request.setBytesSoFar(bytes);
        request.setTotalSize(total);
        app().getContentResolver().notifyChange(Downloader.CONTENT_URI, null);
        TestHost.idle(50);
    }

    private static void complete(long id) {
        // The broadcast carries only the download id; whatever handles it must read the request's
        // current status.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestHost.idle(50);
    }

    private static boolean shown(UpdateDialog dialog, String name) {
        return view(dialog, name).getVisibility() == View.VISIBLE;
    }

    private static String progress(UpdateDialog dialog) {
        return ((TextView) view(dialog, "tv_update_progress")).getText().toString();
    }

    private static File apk() {
        // The APK sits in the public Downloads folder under the name the downloader stored, so
        // this works only after a download was enqueued.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                pref("sdk_key_download_name"));
    }

    private static void assertInstallStarted(long id) {
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertNotNull("install started", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://downloads/all_downloads/" + id, install.getDataString());
    }

    @Test
    public void wifiUpdateDownloadsShowsProgressAndInstalls() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi a type-1 dialog enqueues as soon as OK is clicked, with no confirm dialog.
        UpdateDialog dialog = open(1, URL);
        assertEquals("新版本 2.0", ((TextView) view(dialog, "tv_msg")).getText().toString());
        assertTrue(shown(dialog, "update_view_init"));

        click(dialog, "btn_ok");
        assertEquals(1, downloads().getRequestCount());
        // The id is read back from the preferences key the downloader uses to find its download
        // again.
        long id = ApplicationPrefUtils.getLong(app(), "sdk_key_downloadId", 0);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(id));
        assertEquals(URL, request.getUri().toString());
        assertEquals(URL, pref("sdk_key_download_url"));
        assertEquals("2.0", pref("sdk_key_download_version"));
        assertTrue(pref("sdk_key_download_name").startsWith(app().getPackageName() + "_"));
        assertEquals(apk().getAbsolutePath(), request.getDestination().getPath());

        report(id, DownloadManager.STATUS_RUNNING, 50, 200);
        assertTrue(shown(dialog, "update_view_downloading"));
        assertFalse(shown(dialog, "update_view_init"));
        // 50 of 200 bytes is 50 * 100 / 200 = 25, shown as "25 %".
        assertEquals("更新中 - 25 %", progress(dialog));

        report(id, DownloadManager.STATUS_SUCCESSFUL, 200, 200);
        assertTrue(shown(dialog, "update_view_download_finish"));
        assertFalse(shown(dialog, "update_view_downloading"));

        // The APK file is created so the install step has a file; the request count staying at one
        // shows no second download was started.
        assertTrue(apk().getParentFile().mkdirs() || apk().getParentFile().isDirectory());
        assertTrue(apk().createNewFile());
        click(dialog, "btn_update_finish");
        assertInstallStarted(id);
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void mobileNetworkAsksFirstAndTheDownloadGoesOn() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        UpdateDialog dialog = open(1, URL);
        // The request made during game init is kept, so a later request from the downloader can be
        // told apart by identity.
        Object initRequest = shadowOf(game).getLastRequestedPermission();

        // Without the storage permission the downloader asks for it and enqueues nothing.
        click(dialog, "btn_ok");
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tips.isShowing());
        // On a mobile network OK first shows a confirm dialog; its positive button goes to the
        // downloader, which without storage permission asks for it and enqueues nothing.
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle(50);
        assertFalse(tips.isShowing());
        assertTrue(shadowOf(game).getLastRequestedPermission() != initRequest);
        assertTrue(Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(0, downloads().getRequestCount());

        // "取 消" starts nothing; "确 定" starts the download.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(dialog, "btn_ok");
        // The negative button of the confirm dialog leaves the download count at zero.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.idle(50);
        assertEquals(0, downloads().getRequestCount());
        click(dialog, "btn_ok");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle(50);
        assertEquals(1, downloads().getRequestCount());
        long id = ApplicationPrefUtils.getLong(app(), "sdk_key_downloadId", 0);

        // A paused status shows the paused message in the downloading view instead of a
        // percentage.
        report(id, DownloadManager.STATUS_PAUSED, 30, 100);
        assertTrue(shown(dialog, "update_view_downloading"));
        assertEquals("更新已暂停，请在 [下载管理] 中继续", progress(dialog));

        // A new dialog for the same URL and version picks up the stored download.
        dialog.dismiss();
        // The stored download now reports running at 60 of 100 bytes, so a new dialog for the same
        // config is expected to show 60 %.
        shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(downloads().getRequest(id)).setBytesSoFar(60);
        UpdateConfig config = dialog.getUpdateConfig();
        UpdateDialog again = new UpdateDialog(game, config);
        again.show();
        TestHost.idle(50);
        assertEquals("更新中 - 60 %", progress(again));

        // The completion broadcast shows the finish view and installs; one that is not of a
        // successful download of this dialog changes nothing.
        assertTrue(apk().getParentFile().mkdirs() || apk().getParentFile().isDirectory());
        assertTrue(apk().createNewFile());
        // The first completion broadcast arrives while the request still reports running, and a
        // broadcast for id + 1 belongs to another download; only the last broadcast, for a
        // successful request with this id, shows the finish view and installs.
        complete(id);
        shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(id + 1);
        assertFalse(shown(again, "update_view_download_finish"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        complete(id);
        assertTrue(shown(again, "update_view_download_finish"));
        assertInstallStarted(id);
    }

    @Test
    public void aFailedDownloadStartsAgain() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        network(ConnectivityManager.TYPE_WIFI);
        game = TestHost.initGame();
        // The downloader is used on its own, with a listener that ignores every event.
        Downloader downloader = new Downloader(game, URL, "2.0");
        downloader.setDownloadListener(new DownloadListener() {
            public void onStart() { }
            public void onComplete() { }
            public void onUpdate(long downloadSize, long totalSize) { }
            public void onPause() { }
            public void onError() { }
        });
        downloader.down();
        long failed = ApplicationPrefUtils.getLong(app(), "sdk_key_downloadId", 0);
        // After a failed status, a second down is expected to enqueue with a larger id; the count
        // staying at one shows the failed request is gone.
        report(failed, DownloadManager.STATUS_FAILED, 0, 0);
        downloader.down();
        assertTrue(ApplicationPrefUtils.getLong(app(), "sdk_key_downloadId", 0) > failed);
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void otherTypesOpenTheBrowserEmptyUrlsStartNothingAndTheDialogIsForced() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        // A type-2 dialog keeps OK, hides the close button and is not cancelable, so back leaves
        // it showing.
        UpdateDialog dialog = open(2, URL);
        assertTrue(shown(dialog, "btn_ok"));
        assertFalse(shown(dialog, "iv_close"));
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // OK opens the URL in a browser, enqueues nothing, and leaves this dialog as the latest
        // one, still on its init view.
        click(dialog, "btn_ok");
        assertTrue(shown(dialog, "update_view_init"));
        assertEquals(0, downloads().getRequestCount());
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        dialog.dismiss();

        // With an empty URL, OK is hidden and the finish button only shows the config-error toast,
        // with nothing enqueued.
        UpdateDialog empty = open(1, "");
        assertFalse(shown(empty, "btn_ok"));
        click(empty, "btn_update_finish");
        assertEquals("下载链接配置异常", TestHost.toast());
        assertEquals(0, downloads().getRequestCount());
    }
}
