/*
 * Exercises the language screen that the main screen opens. setUp starts the main screen through
 * AppFlow, presses its SOS and 1330 buttons, and keeps the two intents for ChooseLanguageActivity.
 * Each test then builds a fresh screen from the intent of the call type it needs. press clicks a
 * button and reads the next CallActivity intent's "outCallNumber", or null if no call screen was
 * started. The tests cover the per-language numbers, the hidden log button, the dropped repeat
 * press, the blocking dialog and closing.
 */
package net.welvofen.vkwaiv.ui.call;

import static net.welvofen.vkwaiv.AppFlow.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;

import kr.co.jalrelin.lib.logging.CrashCatcherActivity;

import net.welvofen.vkwaiv.AppFlow;
import net.welvofen.vkwaiv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A6: the language screen opened by the main screen's call buttons. */
@RunWith(RobolectricTestRunner.class)
public class ChooseLanguageActivityTest {
    /**
     * The order matters: button i calls base number + i.
     */
    private static final int[] BUTTONS = {R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3, R.id.btn_num_4,
            R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7, R.id.btn_num_8};
    private Intent sos;
    private Intent normal;

    @Before
    public void setUp() throws Exception {
        // Presses both call buttons on one main screen, keeping each resulting intent before the
        // next press.
        var main = AppFlow.main(AppFlow.launcher(), true, null);
        main.findViewById(R.id.btn_sos_call).performClick();
        sos = AppFlow.started(ChooseLanguageActivity.class.getName());
        main.findViewById(R.id.btn_1330_call).performClick();
        normal = AppFlow.started(ChooseLanguageActivity.class.getName());
    }

    /**
     * Builds a new screen each time. eachLanguageCallsItsNumber relies on this so the repeat-press
     * guard of secondPressWithin3sIsDropped never drops its presses.
     */
    private static ChooseLanguageActivity open(Intent intent) {
        return Robolectric.buildActivity(ChooseLanguageActivity.class, intent).setup().get();
    }

    /** Presses the button and returns the number the call screen was started with (null if none). */
    private static String press(ChooseLanguageActivity screen, int button) {
        screen.findViewById(button).performClick();
        Intent call = AppFlow.started(CallActivity.class.getName());
        return call == null ? null : call.getStringExtra("outCallNumber");
    }

    @Test
    public void eachLanguageCallsItsNumber() {
        for (int i = 0; i < BUTTONS.length; i++) {
            // Example: i = 0 gives 55710 for SOS and 55461 for normal; i = 7 gives 55717 and
            // 55468.
            assertEquals(String.valueOf(55710 + i), press(open(sos), BUTTONS[i]));
            assertEquals(String.valueOf(55461 + i), press(open(normal), BUTTONS[i]));
        }
    }

    /** A7: ten taps on the top area show the log button; its tap sends the log and hides it again. */
    @Test
    public void tenTapsShowLogButtonThatSendsTheLog() {
        ChooseLanguageActivity screen = open(sos);
        View sendLog = screen.findViewById(R.id.btn_send_log);
        // Nine taps leave the button hidden; the tenth shows it.
        for (int i = 0; i < 9; i++) {
            screen.findViewById(R.id.layout_top).performClick();
        }
        assertEquals(View.GONE, sendLog.getVisibility());
        screen.findViewById(R.id.layout_top).performClick();
        assertEquals(View.VISIBLE, sendLog.getVisibility());

        sendLog.performClick();
        Intent send = AppFlow.started(CrashCatcherActivity.class.getName());
        // The log is sent through CrashCatcherActivity with the address in its "emailAddress"
        // extra.
        assertArrayEquals(new String[]{"applog@support.example"}, send.getStringArrayExtra("emailAddress"));
        assertEquals(View.GONE, sendLog.getVisibility());
        // After sending, the tap count has started over, so one tap does not show the button
        // again.
        screen.findViewById(R.id.layout_top).performClick();
        assertEquals(View.GONE, sendLog.getVisibility());
    }

    @Test
    public void secondPressWithin3sIsDropped() {
        ChooseLanguageActivity screen = open(sos);
        assertEquals("55710", press(screen, R.id.btn_num_1));
        // A second press on the same screen right after the first starts no call screen.
        assertNull(press(screen, R.id.btn_num_2));
    }

    @Test
    public void noNetworkOrBusyLineShowsDialog() {
        ChooseLanguageActivity screen = open(normal);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        var network = cm.getActiveNetworkInfo();
        // With no active network, the press starts no call and shows the dialog instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(press(screen, R.id.btn_num_2));
        assertEquals("Currently not enabled for phone call.", AppFlow.text(AppFlow.dialog(), R.id.dialog_expatiation_message));
        // Dismisses the dialog so the next case's dialog is the one read.
        AppFlow.click(AppFlow.dialog(), R.id.ok);

        // The network is restored so that only the off-hook line state blocks the second press.
        shadowOf(cm).setActiveNetworkInfo(network);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertNull(press(screen, R.id.btn_num_2));
        assertEquals("Currently not enabled for phone call.", AppFlow.text(AppFlow.dialog(), R.id.dialog_expatiation_message));
    }

    @Test
    public void backCloses() {
        ChooseLanguageActivity screen = open(sos);
        // Both the screen's back button and the system back key finish the screen.
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
        screen = open(sos);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
