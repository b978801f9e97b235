/*
 * Checks the path that sends logs by email: a line is written to the log file, requestSendLog
 * starts CrashCatcherActivity, and that activity opens a chooser around an ACTION_SEND_MULTIPLE
 * intent. The test builds the activity from the intent the application started, then checks the
 * recipients, subject, body text, read-grant flag and the content URI of the log file, queried
 * through the content resolver, and that the activity finishes afterwards.
 */
package kr.co.jalrelin.lib.logging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import kr.co.jalrelin.lib.common.util.LogUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashCatcherActivityTest {

    @Test
    public void requestSendLogStartsEmailChooserWithLogFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NexusLog.setConfig(app, false);
        LogUtil.setConfig(true, "TestTag", NexusLog.getLogger());
        // Writes a line so the log file exists and is not empty when it is attached.
        LogUtil.info("line to send");

        NexusLog.requestSendLog(app, "VkWaiv", "1.3.5", "2021-09-15", new String[]{"applog@support.example"}, "Log title");
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        // Robolectric does not launch started activities, so the screen is built from the captured
        // intent and run through its lifecycle.
        Activity activity = Robolectric.buildActivity(CrashCatcherActivity.class, started).setup().get();

        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertArrayEquals(new String[]{"applog@support.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Log title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("VkWaiv") && text.contains("1.3.5") && text.contains("2021-09-15"));
        // The body also reports the running SDK level, which is 35 in this environment.
        assertTrue(text.contains("VERSION.SDK_INT:35"));
        // The read grant lets the app chosen in the chooser open the content URIs.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        assertFalse(uris.isEmpty());
        Uri uri = uris.get(0);
        assertEquals("content", uri.getScheme());
        assertEquals("net.welvofen.vkwaiv.nexuslogfileprovider", uri.getAuthority());
        // Queries the provider for the file's display name and size; the size is positive because
        // of the line logged above.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(LogbackHelper.LOG_FILE, cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertTrue(cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
        // The activity finishes once it has started the chooser.
        assertTrue(activity.isFinishing());
    }
}
