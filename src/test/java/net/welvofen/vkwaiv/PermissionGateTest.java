/*
 * Exercises the permission gate the main screen runs at start, through AppFlow.main. AppFlow.main
 * routes the launcher, answers the gate as a user who grants or denies every permission, and waits
 * out the loading dialog. A granted gate leaves no dialog, enables the call buttons and queues the
 * address work. A denied permission or a refused battery exemption shows an explanation dialog,
 * and its OK button opens the matching system settings screen.
 */
package net.welvofen.vkwaiv;

import static net.welvofen.vkwaiv.AppFlow.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import net.welvofen.vkwaiv.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A2: the permission gate every VkWaivActivity runs at start. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGateTest {
    /**
     * Blocks on the WorkManager future for all work carrying the tag, and reports whether any of
     * it is in the given state.
     */
    private static boolean has(String tag, WorkInfo.State state) throws Exception {
        return WorkManager.getInstance(app()).getWorkInfosByTag(tag).get().stream().anyMatch(w -> w.getState() == state);
    }

    @Test
    public void grantedGateLetsMainScreenStart() throws Exception {
        // With "1.3.5" the local store page answers 200 with that version, so no other dialog is
        // left showing.
        MainActivity main = AppFlow.main(AppFlow.launcher(), true, "1.3.5"); // the store lists the version the code names
        assertEquals(null, AppFlow.dialog());
        assertTrue(main.findViewById(R.id.btn_1330_call).isEnabled());
        assertEquals("Currently not enabled for phone call.", VkWaivApplication.noticeNotUseCall);
        assertTrue(has("searchAddress", WorkInfo.State.ENQUEUED));
        // In WorkManager, BLOCKED means the work waits on prerequisite work that has not finished.
        assertTrue(has("sendAddress", WorkInfo.State.BLOCKED));
    }

    @Test
    public void deniedPermissionLeadsToAppSettings() throws Exception {
        // A null store version makes the store page answer 404.
        MainActivity screen = AppFlow.main(AppFlow.launcher(), false, null);
        assertFalse(screen.findViewById(R.id.btn_sos_call).isEnabled());
        Dialog dialog = AppFlow.dialog();
        assertEquals(app().getString(R.string.text_permission_accept), AppFlow.text(dialog, R.id.dialog_expatiation_message));
        AppFlow.click(dialog, R.id.ok);
        // started drains every started activity and keeps the last one with this action.
        Intent settings = AppFlow.started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
        // The screen finishes after sending the user to the settings.
        assertTrue(screen.isFinishing());
    }

    /** The check screen's result when the user refuses the battery-optimization exemption. */
    @Test
    public void refusedBatteryExemptionLeadsToBatterySettings() throws Exception {
        // Hands the screen a result straight away, as if the check activity had returned code 2
        // with the exemption flag false.
        MainActivity screen = AppFlow.main(AppFlow.launcher(), true, "1.3.5");
        ((VkWaivActivity) screen).onActivityResult(VkWaivActivity.REQUEST_CODE_CHECK_PERMISSION, 2,
                new Intent().putExtra("ignoringBatteryOptimizations", false));
        Dialog dialog = AppFlow.dialog();
        assertEquals(app().getString(R.string.text_battery_optimization), AppFlow.text(dialog, R.id.dialog_expatiation_message));
        AppFlow.click(dialog, R.id.ok);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                AppFlow.started(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).getAction());
    }
}
