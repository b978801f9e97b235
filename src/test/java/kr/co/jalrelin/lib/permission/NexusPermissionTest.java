/*
 * Drives the permission check screen the way the library uses it: a request method starts
 * NexusPermissionCheckActivity for a result from a caller activity, the test builds that screen
 * from the captured intent, answers the system permission dialog it raised, and reads the result
 * through NexusPermission's getters. setUp marks the app as not exempt from battery optimizations,
 * so the battery step appears whenever it is requested unless a test changes that. The tests cover
 * denied and never-ask-again permissions, full grants, the battery exemption request and empty
 * permission lists.
 */
package kr.co.jalrelin.lib.permission;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NexusPermissionTest {
    private static final String MIC = Manifest.permission.RECORD_AUDIO, CAM = Manifest.permission.CAMERA,
            LOC = Manifest.permission.ACCESS_FINE_LOCATION;
    private Application app;
    private Activity caller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A real started activity is needed as the caller because the screen is started for a
        // result from it.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts each test with the app not exempt from battery optimizations.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
    }

    /** Starts the check screen from the caller as the library does and returns it after onCreate. */
    private NexusPermissionCheckActivity start(boolean battery, String... perms) {
        // Request code 7 must reach the started intent unchanged; both request methods return true
        // when they start the screen.
        assertTrue(battery ? NexusPermission.requestRuntimePermissionAndIgnoringBatteryOptimizations(caller, 7, perms, "test")
                : NexusPermission.requestRuntimePermission(caller, 7, perms, "test"));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        // Clears the queue so later checks of started activities see only what the check screen
        // itself starts.
        shadowOf(app).clearNextStartedActivities();
        // Robolectric does not launch the screen, so it is built from the captured intent and run
        // through onCreate.
        return Robolectric.buildActivity(NexusPermissionCheckActivity.class, started.intent).setup().get();
    }

    /** Answers the system permission dialog the screen asked for. */
    private Intent answer(NexusPermissionCheckActivity check, int... results) {
        ShadowActivity.PermissionsRequest req = shadowOf(check).getLastRequestedPermission();
        shadowOf(app).clearNextStartedActivities();
        // Replies with the request code and permission list the screen asked for; the results must
        // be in the same order as that list.
        check.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        return shadowOf(check).getResultIntent();
    }

    @Test
    public void deniedPermissionsAndNeverAskAgainAreReturned() {
        shadowOf(app).grantPermissions(MIC);
        NexusPermissionCheckActivity check = start(false, MIC, CAM, LOC);
        // The microphone is already granted, so only the camera and location permissions are
        // requested.
        assertArrayEquals(new String[]{CAM, LOC}, shadowOf(check).getLastRequestedPermission().requestedPermissions);
        // After a denial, the camera permission shows a rationale and location does not, so only
        // location counts as never-ask-again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAM, true);

        Intent data = answer(check, PERMISSION_DENIED, PERMISSION_DENIED);
        // Any denial cancels the result and finishes the screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());
        assertArrayEquals(new String[]{CAM, LOC}, NexusPermission.getRejectedPermissions(data));
        assertTrue(NexusPermission.isCheckNeverAskAgain(data));
        assertArrayEquals(new String[]{LOC}, NexusPermission.getCheckNeverAskAgainPermissions(data));

        check = start(false, CAM);
        // An empty result, as when the dialog is interrupted, also cancels and finishes the
        // screen.
        check.onRequestPermissionsResult(NexusPermissionCheckActivity.permissionRequestCode, new String[0], new int[0]);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());
    }

    @Test
    public void grantedReturnsOkWithoutBatteryStepWhenNotAsked() {
        NexusPermissionCheckActivity check = start(false, CAM);
        Intent data = answer(check, PERMISSION_GRANTED);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        // No battery settings screen is started when the battery step was not requested.
        assertNull(shadowOf(app).getNextStartedActivity());
        // With nothing rejected, the list holds one empty string rather than being empty.
        assertArrayEquals(new String[]{""}, NexusPermission.getRejectedPermissions(data));
        assertFalse(NexusPermission.isCheckNeverAskAgain(data));
        // The battery flag reads true when that step was not requested, even though setUp marked
        // the app as not exempt.
        assertTrue(NexusPermission.isIgnoringBatteryOptimizations(data));
    }

    @Test
    public void batteryRequestShownOnlyWhenNotExempt() {
        shadowOf(app).grantPermissions(CAM);
        // The camera is already granted, so the screen goes straight to the battery exemption
        // request.
        NexusPermissionCheckActivity check = start(true, CAM);
        ShadowActivity.IntentForResult battery = shadowOf(check).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.intent.getAction());
        // The request targets this app through a package: URI.
        assertEquals("package:" + app.getPackageName(), battery.intent.getDataString());
        // Declining the settings screen makes the whole result canceled, with the battery flag
        // false.
        shadowOf(check).receiveResult(battery.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
        assertFalse(NexusPermission.isIgnoringBatteryOptimizations(shadowOf(check).getResultIntent()));

        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        check = start(true, CAM);
        // Once the app is exempt, no settings screen is started and the result is OK at once.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertTrue(NexusPermission.isIgnoringBatteryOptimizations(shadowOf(check).getResultIntent()));
    }

    @Test
    public void emptyPermissionListStartsNothing() {
        // An empty array or a null permission list returns false and starts nothing.
        assertFalse(NexusPermission.requestRuntimePermission(caller, 7, new String[0], "test"));
        assertFalse(NexusPermission.requestRuntimePermissionAndIgnoringBatteryOptimizations(caller, 7, null, "test"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
