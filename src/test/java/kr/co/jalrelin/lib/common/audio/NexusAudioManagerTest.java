/*
 * Exercises the audio manager under Robolectric by feeding it simulated headset-plug, Bluetooth
 * headset connection and SCO audio broadcasts, and by recording the route events it posts on the
 * shared Otto bus. setUp registers the collector before the manager is created, and tearDown
 * unregisters it so later tests do not receive events from this one. Each simulated broadcast
 * idles the main looper, so the manager's receivers have run before the next step or assertion.
 * The tests check the posted route sequence and the audio state (mode, speakerphone, mute, SCO)
 * after init and after close.
 */
package kr.co.jalrelin.lib.common.audio;

import static android.media.AudioManager.SCO_AUDIO_STATE_CONNECTED;
import static android.media.AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NexusAudioManagerTest {
    /**
     * Bus subscriber that keeps the AudioDevice string of each event in the order posted; it also
     * checks that every event it receives carries the AudioDeviceChange action.
     */
    public static class Collector {
        final List<String> devices = new ArrayList<>();

        @Subscribe
        public void on(NexusAudioEvent e) {
            assertEquals("AudioDeviceChange", e.getAction());
            // An event without an AudioDevice value is recorded as the empty string, so it still
            // appears in the list and makes the expected-sequence checks fail.
            devices.add(e.getStringData("AudioDevice", ""));
        }
    }

    private final Collector events = new Collector();
    private Application app;
    private AudioManager am;
    private NexusAudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        am = app.getSystemService(AudioManager.class);
        am.setMode(AudioManager.MODE_NORMAL);
        BusProvider.getInstance().register(events);
        audio = NexusAudioManager.create(app);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(events);
    }

    /**
     * Robolectric queues broadcasts on the main looper, so idling it makes the receivers run
     * before this method returns.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void wired(boolean plugged) {
        // Sets the AudioManager flag first, so the state is already consistent if the manager
        // queries it while handling the broadcast.
        am.setWiredHeadsetOn(plugged);
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
    }

    private void bluetooth(int profileState) {
        // Sets the adapter's headset profile state as well as sending the broadcast, so the
        // manager finds the same state whether it reads the intent extra or asks the adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, profileState);
        send(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothHeadset.EXTRA_STATE, profileState));
    }

    private void sco(int state) {
        send(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state));
    }

    /**
     * init must switch to communication mode, unmute the mic and take transient audio focus; close
     * must restore the speakerphone and mute settings that were in place before init.
     */
    @Test
    public void routeChangesArePostedAndCloseRestoresState() {
        am.setSpeakerphoneOn(true);
        am.setMicrophoneMute(true);
        audio.init();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertFalse(am.isMicrophoneMute());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(am).getLastAudioFocusRequest().durationHint);

        audio.setSpeakerphoneOn(false);
        wired(true);
        audio.setSpeakerphoneOn(true);
        audio.setSpeakerphoneOn(false);
        wired(false);
        bluetooth(BluetoothProfile.STATE_CONNECTED);
        assertTrue(am.isBluetoothScoOn());
        sco(SCO_AUDIO_STATE_CONNECTED);
        bluetooth(BluetoothProfile.STATE_DISCONNECTED);
        sco(SCO_AUDIO_STATE_DISCONNECTED);
        audio.close();

        // Eight route events in the order posted for the steps above; a Bluetooth connect yields
        // BluetoothHeadset and also turns SCO on, as the earlier assertion shows.
        assertEquals(Arrays.asList("Earpiece", "WiredHeadset", "Speaker", "NotSpeaker", "Earpiece",
                "BluetoothHeadset", "Earpiece", "Speaker"), events.devices);
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        // Speakerphone and mute were both set before init, so after close they read true again
        // even though init and the steps in between changed them.
        assertTrue(am.isSpeakerphoneOn());
        assertTrue(am.isMicrophoneMute());
        // After close the receivers must be gone, so a new plug leaves the count at eight.
        wired(true);
        assertEquals(8, events.devices.size());
    }

    @Test
    public void stickyReplayAndUnplugUnderBluetoothPostNothing() {
        // Calling close before any init must not throw.
        audio.close();
        am.setWiredHeadsetOn(true);
        // A sticky broadcast is handed to any receiver that registers later, so init sees a
        // replayed plug event that must not be posted as a route change.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        audio.init();
        // A second init must not register receivers twice or post anything extra.
        audio.init();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.devices.isEmpty());

        bluetooth(BluetoothProfile.STATE_CONNECTED);
        wired(false);
        // With a wired headset reported, neither the Bluetooth connect nor the unplug that follows
        // may post a route event.
        assertTrue(events.devices.isEmpty());
        // Sets the wired flag without sending a broadcast, so the manager learns of it only by
        // querying AudioManager.
        am.setWiredHeadsetOn(true);
        sco(SCO_AUDIO_STATE_DISCONNECTED);
        audio.close();
        // Only the SCO disconnect and close produce events here: WiredHeadset first, then
        // NotSpeaker.
        assertEquals(Arrays.asList("WiredHeadset", "NotSpeaker"), events.devices);
        assertFalse(am.isBluetoothScoOn());
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
    }

    @Test
    public void noBluetoothAdapterStillRoutesAndRestores() {
        // Marks Bluetooth as unsupported so the default adapter is unavailable; routing and
        // restoring must work without it.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        am.setSpeakerphoneOn(true);
        audio.init();
        audio.setSpeakerphoneOn(false);
        wired(true);
        audio.close();
        assertEquals(Arrays.asList("Earpiece", "WiredHeadset", "Speaker"), events.devices);
        assertTrue(am.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
    }
}
