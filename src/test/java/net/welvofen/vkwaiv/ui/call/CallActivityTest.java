package net.welvofen.vkwaiv.ui.call;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import kr.co.jalrelin.webrtclib.service.WaivHost;
import kr.co.jalrelin.webrtclib.service.WaivService;

import net.welvofen.vkwaiv.R;
import net.welvofen.vkwaiv.VkWaivConst;
import net.welvofen.vkwaiv.service.VkWaivProcessService;
import net.welvofen.vkwaiv.ui.permission.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    private static final String CLEAR = "javascript:nxWebApi.Clear()";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<CallActivity> call;
    private CallActivity screen;
    private WaivHost host;
    private ServiceController<VkWaivProcessService> proc;

    /** Opens the call screen as the language screen does, passes the permission gate and logs in. */
    @Before
    public void openCallScreen() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
        call = Robolectric.buildActivity(CallActivity.class, new Intent(app, CallActivity.class).putExtra("outCallNumber", "55710")).setup();
        screen = call.get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult gate = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), gate.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(gate.intent, Activity.RESULT_OK, null);

        host = WaivHost.start();
        proc = Robolectric.buildService(VkWaivProcessService.class, shadowOf(app).getNextStartedService()).create();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, VkWaivProcessService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(singletonList(running));

        host.loadPage();
        assertEquals(asList("javascript:nxWebApi.SetDtls(true)", "javascript:nxWebApi.Login('sip-server.example', '55710', "
                + "'\\u003cPASSWORD\\u003e', '01012345678', '01012345678', '" + VkWaivConst.JAIRO_SERVER_URL.replace("/", "\\u002f")
                + "', '', '0', '5000', 'null', true, 'direct', '', '')"), host.js());
    }

    @After
    public void close() {
        if (!screen.isDestroyed()) call.destroy();
        proc.destroy();
        host.stop();
    }

    private int icon(ImageButton b) {
        return shadowOf(b.getDrawable()).getCreatedFromResId();
    }

    // A8
    @Test
    public void callRunsFromDialingToHangUp() throws InterruptedException {
        View dialing = screen.findViewById(R.id.iv_dialing);
        TextView time = screen.findViewById(R.id.tv_call_time);
        ImageButton mute = screen.findViewById(R.id.btn_mute), speaker = screen.findViewById(R.id.btn_speaker);
        View hangup = screen.findViewById(R.id.btn_hangup);
        assertFalse(hangup.isEnabled());
        host.page("Init", "status", "init", "dn", "01012345678");
        host.page("Register", "status", "connected", "dn", "01012345678");
        host.page("Connecting", "dn", "55710", "media", "audio");
        assertTrue(hangup.isEnabled());
        assertFalse(mute.isEnabled());
        assertEquals(View.VISIBLE, dialing.getVisibility());
        host.page("Sent", "dn", "55710");
        host.page("Trying", "dn", "55710");
        host.page("Ringing", "dn", "55710");
        host.page("InCall", "status", "connected", "desc", "In Call", "dn", "55710", "media", "audio");
        assertEquals(View.GONE, dialing.getVisibility());
        assertTrue(mute.isEnabled() && speaker.isEnabled());
        for (int i = 0; i < 200 && time.getText().length() == 0; i++) { // the timer thread posts to the screen
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(time.getText().toString(), time.getText().toString().matches("00:00:0\\d"));

        mute.performClick();
        assertEquals(singletonList("javascript:nxWebApi.Mute('Audio', true)"), host.js());
        assertEquals(R.drawable.selector_btn_mute_on, icon(mute));
        speaker.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        assertEquals(R.drawable.selector_btn_speaker_on, icon(speaker));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.selector_btn_speaker_off, icon(speaker));

        hangup.performClick();
        assertEquals(singletonList(CLEAR), host.js());
        assertEquals(singletonList("javascript:nxWebApi.Logout()"), host.page("Clear", "status", "terminating", "dn", "55710"));
        host.page("Clear", "status", "terminated", "dn", "55710");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        call.pause().stop().destroy();
        assertEquals(WaivService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(VkWaivProcessService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Back before any call, the server unreachable: the page reports the end of no session and the screen leaves. */
    @Test
    public void backAsksBeforeHangingUp() {
        assertEquals(emptyList(), host.page("Notify", "status", "network_error", "desc", "Failed to connect server"));
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertEquals(emptyList(), host.js());
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(singletonList(CLEAR), host.js());
        assertEquals(singletonList("javascript:nxWebApi.Logout()"), host.page("Clear", "status", "terminating"));
        host.page("Clear", "status", "terminated");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }
}
