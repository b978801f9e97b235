/*
 * Drives the process service under Robolectric while a WaivHost feeds it page events, and checks
 * three things: call events become UI events, the ring-back tone follows the call's state, and a
 * carrier call interacts with a hotline call according to the saved settings. Setup runs in a
 * fixed order. The media info provider is set first so the tone's MediaPlayer can prepare. Then
 * VkWaivProcessService.start queues a service intent, the host starts, and the service is built
 * from that queued intent. The Telecom shadow counts endCall in a static field, which is reset for
 * each test.
 */
package net.welvofen.vkwaiv.service;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import kr.co.jalrelin.webrtclib.Waiv;
import kr.co.jalrelin.webrtclib.service.WaivHost;

import net.welvofen.vkwaiv.VkWaivUIEvent;
import net.welvofen.vkwaiv.media.RingBackTonePlayer;
import net.welvofen.vkwaiv.util.VkWaivPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VkWaivProcessServiceTest.Telecom.class)
public class VkWaivProcessServiceTest {
    /**
     * Script the service loads into the page to end the hotline call; tests compare it with what
     * host.js() reports.
     */
    private static final String CLEAR = "javascript:nxWebApi.Clear()";
    private final Application app = RuntimeEnvironment.getApplication();
    private WaivHost host;
    private ServiceController<VkWaivProcessService> proc;

    /** The platform's telecom service: records that the carrier call was ended. */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        /**
         * Static, because Robolectric creates the shadow instance itself and the test reads the
         * count through the class. Static state survives between tests, so startServices resets it
         * to 0.
         */
        static int ended;

        /**
         * Replaces the platform's endCall so that rejecting a carrier call is counted rather than
         * performed, and reports success.
         */
        @Implementation
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    @Before
    public void startServices() {
        // Without MediaInfo for a data source, Robolectric's MediaPlayer cannot prepare. Every
        // source gets a 3000 ms duration and no preparation delay, so the tone starts at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Waiv.start(app);
        VkWaivProcessService.start(app, "test");
        host = WaivHost.start();
        // Builds the service from the intent that start() queued, so it receives the same extras
        // ("test").
        proc = Robolectric.buildService(VkWaivProcessService.class, shadowOf(app).getNextStartedService()).create();
        Telecom.ended = 0;
    }

    @After
    public void stopServices() {
        // The service is destroyed before the host it talks to is stopped.
        proc.destroy();
        host.stop();
    }

    // A9
    @Test
    public void callEventsBecomeUiEventsAndRingBackPlaysWhileRinging() {
        host.page("Connecting", "dn", "55710", "media", "audio");
        host.page("Sent", "dn", "55710");
        host.page("Trying", "dn", "55710");
        host.page("Ringing", "dn", "55710");
        // Reads the service's private tone player by reflection, because nothing public exposes
        // it.
        RingBackTonePlayer tone = ReflectionHelpers.getField(proc.get(), "ringBackTonePlayer");
        assertTrue(tone.isPlaying());
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(tone, "mMediaPlayer"));
        // With ASSERT behaviour, any MediaPlayer call made in a state the platform ignores throws.
        // Switching streams must therefore keep the player in valid states, and the tone must
        // still be playing afterwards.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // a call the platform ignores throws
        tone.RingBackToneSetStreamCall();
        assertEquals(AudioManager.STREAM_RING, player.getTheAudioStreamType());
        assertTrue(tone.isPlaying());
        // Answering stops the ring-back tone.
        host.page("InCall", "status", "connected", "desc", "In Call", "dn", "55710", "media", "audio");
        assertFalse(tone.isPlaying());
        host.page("Clear", "status", "terminating", "dn", "55710");
        List<String> ui = new ArrayList<>();
        for (VkWaivUIEvent e : host.events(VkWaivUIEvent.class))
            ui.add(e.getAction().replace("net.welvofen.vkwaiv.action.call.", "") + " " + e.getStringData("dn", "-"));
        // Each entry is the action with its common prefix removed, plus its "dn" or "-". Sent and
        // Ringing carry no dn even though the page sent one. Connecting maps to outgoing.call,
        // InCall to calling, and Clear/terminating to hangup.
        assertEquals("[outgoing.call 55710, sent -, ringing -, calling 55710, hangup 55710]", ui.toString());
    }

    @Test
    public void carrierCallWhileOnAHotlineCall() {
        host.page("Connecting", "dn", "55710", "media", "audio");
        host.page("InCall", "status", "connected", "desc", "In Call", "dn", "55710", "media", "audio");
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

        VkWaivPreference.setUseMobileReceiveCall(app, true); // take carrier calls: hang up the hotline call
        phone.setCallState(CALL_STATE_RINGING, "01099998888");
        assertEquals(singletonList(CLEAR), host.js());
        phone.setCallState(CALL_STATE_IDLE, null);

        VkWaivPreference.setUseMobileReceiveCall(app, false); // else reject the carrier call
        phone.setCallState(CALL_STATE_RINGING, "01099998888");
        assertEquals(emptyList(), host.js());
        assertEquals(1, Telecom.ended);
        phone.setCallState(CALL_STATE_IDLE, null);

        VkWaivPreference.setUseSosCall(app, true); // SOS: ringing keeps the hotline call, answering ends it
        phone.setCallState(CALL_STATE_RINGING, "01099998888");
        assertEquals(emptyList(), host.js());
        phone.setCallState(CALL_STATE_OFFHOOK, "01099998888");
        assertEquals(singletonList(CLEAR), host.js());
        assertEquals(1, Telecom.ended);
    }
}
