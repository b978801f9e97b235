/*
 * Checks that a line logged through LogUtil, with NexusLog's logger plugged in, is appended to the
 * library's log file, first as plain text and then, after NexusLog is reconfigured with encryption
 * on, as one line that only AES256Util.decode turns back into the logged text.
 */
package kr.co.jalrelin.lib.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import kr.co.jalrelin.lib.common.util.AES256Util;
import kr.co.jalrelin.lib.common.util.LogUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NexusLogTest {

    @Test
    public void logUtilLineLandsInFilePlainOrEncrypted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The log file the tests read back, located in the library's log directory.
        File file = new File(LogbackHelper.getLogDir(app), LogbackHelper.LOG_FILE);

        NexusLog.setConfig(app, false);
        LogUtil.setConfig(true, "TestTag", NexusLog.getLogger());
        LogUtil.info("plain line");
        List<String> lines = Files.readAllLines(file.toPath());
        // Each line ends with the level padded to five characters, the tag, a comma and the
        // message.
        assertTrue(lines.get(lines.size() - 1).endsWith("INFO  TestTag, plain line"));

        NexusLog.setConfig(app, true);
        LogUtil.info("secret line");
        NCrypto.IS_ENCRYPT = false;
        lines = Files.readAllLines(file.toPath());
        String last = lines.get(lines.size() - 1);
        // The encrypted line must not contain the plain message anywhere.
        assertFalse(last.contains("secret line"));
        assertTrue(AES256Util.decode(last).endsWith("INFO  TestTag, secret line"));
        // Two lines in total: reconfiguring kept the plain line and the encrypted entry was
        // written as a single line.
        assertEquals(2, lines.size());
    }
}
