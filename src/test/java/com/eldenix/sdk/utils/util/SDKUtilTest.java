/*
 * Robolectric tests of SDKUtil helpers: reading the subscriber ID and operator name from the
 * telephony service, treating a finishing activity as invalid, and starting another app's activity
 * by package and class name.
 */
package com.eldenix.sdk.utils.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.pellalix.unity.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.eldenix.sdk.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SDKUtilTest {

    @Test
    public void simCardGivesTheOperator() {
        // Reading the subscriber ID needs the phone-state permission; the ID must come back
        // unchanged, and the test expects the operator name shown for it.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSubscriberId("460011234567890");
        assertEquals("460011234567890", SDKUtil.getTelImsi(app()));
        assertEquals("中国联通", SDKUtil.getOperator(app()));
    }

    @Test
    public void finishingOrDestroyedActivitiesAreNotValid() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Activity activity = controller.get();
        assertTrue(SDKUtil.isValidActivity(activity));
        // finish alone, without destroy, is enough to make the activity invalid.
        activity.finish();
        assertFalse(SDKUtil.isValidActivity(activity));
    }

    @Test
    public void openingAnActivityByClassStartsANewTask() {
        assertTrue(SDKUtil.openApp(app(), "com.eldenix.other", "com.eldenix.other.MainActivity"));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.eldenix.other.MainActivity", started.getComponent().getClassName());
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK on
        // Android, so the flag must be set on the started intent.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
