/*
 * Robolectric tests of which runtime permissions the SDK asks for. Game init is expected to
 * request only the permissions not yet granted, under PermissionManager's request code, and the
 * manager got for a later activity sends its requests through that activity. The camera request
 * returns whether it asked, and hasAllPermissionsGranted needs every result granted.
 */
package com.eldenix.sdk.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.eldenix.sdk.TestHost;
import com.pellalix.unity.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static com.eldenix.sdk.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    @Test
    public void initRequestsOnlyTheMissingPermissions() throws Exception {
        // With write storage already granted, the request must list only read storage and phone
        // state, in that order.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity game = TestHost.initGame();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(request.requestedPermissions));
        assertEquals(PermissionManager.PERMISSION_REQUEST_CODE, request.requestCode);

        // a later activity's requests go through that activity
        Activity next = TestHost.launch(UnityPlayerActivity.class, null);
        // getInstance with the new activity sends the request through it, with the same permission
        // list.
        PermissionManager.getInstance(next).requestPermissions();
        assertEquals(Arrays.asList(request.requestedPermissions),
                Arrays.asList(shadowOf(next).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void nothingMissingMeansNoRequest() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity game = TestHost.initGame();
        assertNull(shadowOf(game).getLastRequestedPermission());

        PermissionManager manager = PermissionManager.getInstance(game);
        // Returns true when a camera request is sent; once camera is granted it returns false and
        // sends nothing, so the last request stays the same object.
        assertTrue(manager.requestCameraPermissions());
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        assertEquals(10303, request.requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(manager.requestCameraPermissions());
        assertEquals(request, shadowOf(game).getLastRequestedPermission());

        assertTrue(manager.hasAllPermissionsGranted(new int[]{PackageManager.PERMISSION_GRANTED}));
        // One denied result among the grants is enough to return false.
        assertFalse(manager.hasAllPermissionsGranted(new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED}));
    }
}
