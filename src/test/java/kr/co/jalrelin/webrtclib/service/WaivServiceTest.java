/*
 * Checks that WaivService's call status follows the call events a page sends through the NexusWeb
 * bridge. WaivHost starts the service from the intent that Waiv.start issued. The test then resets
 * the call with a Clear event and feeds a fixed sequence of events. After each event it checks the
 * call status, checks the audio mode at the first event and at the Clear, and finally checks the
 * list of statuses posted on the bus.
 */
package kr.co.jalrelin.webrtclib.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import kr.co.jalrelin.webrtclib.Waiv;
import kr.co.jalrelin.webrtclib.callmsg.event.WaivCallMessageStatusEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaivServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WaivHost host;

    @After
    public void tearDown() {
        // stop unregisters the bus recorder and destroys the service, so neither outlives this
        // test; it assumes the test got as far as WaivHost.start.
        host.stop();
    }

    @Test
    public void callStatusFollowsThePageEvents() {
        // Waiv.start has to run first, because WaivHost.start takes the next intent passed to
        // startService and asserts that it names WaivService.
        Waiv.start(app);
        host = WaivHost.start();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The opening terminated Clear puts the service in a known state, and events.clear then
        // drops what startup and that Clear posted, so the list checked at the end covers only the
        // flow.
        host.page("Clear", "status", "terminated");
        host.events.clear();
        // flow and status are parallel arrays: index 2, InCall sent as connected, expects 3, and
        // index 4, Init after Ringing, drops back to 2.
        String[] flow = {"Connecting", "Ringing", "InCall", "Ringing", "Init", "InCall", "Clear", "Receive"};
        int[] status = {2, 2, 3, 3, 2, 3, 4, 5};
        for (int i = 0; i < flow.length; i++) {
            // page also runs the due main-thread work, so the status is settled before it is read.
            host.page(flow[i], "status", flow[i].equals("InCall") ? "connected" : "terminated", "media", "audio");
            assertEquals(i + " " + flow[i], status[i], WaivService.getCallStatus());
            // a call opens the audio session; its clear closes it
            if (i == 0 || i == 6) assertEquals(i == 0 ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL, audio.getMode());
        }
        List<Integer> posted = new ArrayList<>();
        for (WaivCallMessageStatusEvent e : host.events(WaivCallMessageStatusEvent.class)) posted.add(e.getStatus());
        // The eight page events post only five status events, in this order.
        assertEquals("[1, 2, 1, 2, 3]", posted.toString());
    }
}
