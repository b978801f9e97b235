package kr.co.jalrelin.webrtclib;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import kr.co.jalrelin.lib.common.audio.NexusAudioEvent;
import kr.co.jalrelin.webrtclib.call.data.CallEventData;
import kr.co.jalrelin.webrtclib.call.event.WaivCallEvent;
import kr.co.jalrelin.webrtclib.common.event.WaivEvent;
import kr.co.jalrelin.webrtclib.service.WaivHost;
import kr.co.jalrelin.webrtclib.service.WaivService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WaivTest {
    private static final String URL = "ws://127.0.0.1:18000";
    private final Application app = RuntimeEnvironment.getApplication();
    private WaivHost host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
        ReflectionHelpers.setStaticField(Waiv.class, "notiHelper", null);
    }

    private void start() {
        assertEquals(0, Waiv.start(app));
        host = WaivHost.start();
    }

    // L1
    @Test
    public void startRunsTheServiceInTheForegroundAndLoadsThePage() {
        start();
        ShadowService s = shadowOf(host.service.get());
        Notification n = s.getLastForegroundNotification();
        assertEquals(62406240, s.getLastForegroundNotificationId());
        assertEquals(R.drawable.ic_stat_waiv, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertEquals(NotificationManager.IMPORTANCE_LOW, app.getSystemService(NotificationManager.class)
                .getNotificationChannel(n.getChannelId()).getImportance());
        assertEquals("file:///android_asset/www/index.html", host.shadow().getLastLoadedUrl());

        host.loadPage();
        List<String> init = new ArrayList<>();
        for (WaivEvent e : host.events(WaivEvent.class))
            init.add(e.getEventData().getType() + ": " + e.getEventData().getData().status + " " + e.getEventData().getData().result);
        assertEquals(asList("LibInit: LibLoad - Started ", "LibInit: LibLoad - End Success"), init);

        assertEquals(0, Waiv.stop(app));
        assertEquals(WaivService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        host.stop();
        assertTrue(host.shadow().wasDestroyCalled());
        assertTrue(s.isForegroundStopped());
        host = null;
    }

    @Test
    public void failedSubResourceLeavesThePageLoaded() {
        start();
        WebResourceRequest icon = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("file:///android_asset/www/favicon.ico"); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        WebResourceError notFound = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            @Override public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        };
        String url = host.shadow().getLastLoadedUrl();
        host.shadow().getWebViewClient().onPageStarted(host.web(), url, null);
        host.shadow().getWebViewClient().onReceivedError(host.web(), icon, notFound);
        host.shadow().getWebViewClient().onPageFinished(host.web(), url);
        List<String> results = new ArrayList<>();
        for (WaivEvent e : host.events(WaivEvent.class)) results.add(e.getEventData().getData().result);
        assertEquals(asList("", "Success"), results);
    }

    @Test
    public void setNotificationReplacesTheServiceNotification() {
        assertNull(Waiv.getNotification());
        Notification own = new NotificationCompat.Builder(app, "own").setSmallIcon(R.drawable.ic_stat_waiv).build();
        Waiv.setNotification(7, own);
        assertThrows(NullPointerException.class, () -> Waiv.setNotification(8, null));
        assertEquals(7, Waiv.getNotiId());
        start();
        assertEquals(7, shadowOf(host.service.get()).getLastForegroundNotificationId());
        assertSame(own, shadowOf(host.service.get()).getLastForegroundNotification());
    }

    // L2
    @Test
    public void sessionRequestsReachThePage() {
        start();
        assertEquals(0, Waiv.requestLogin(app, URL, "sip-server.example", 1, 5000, "55710", "0000", "android", "android",
                "null", true, "direct_m", "", "", ""));
        assertEquals(asList("javascript:nxWebApi.Login('sip-server.example', '55710', '0000', 'android', 'android', "
                + "'ws:\\u002f\\u002f127.0.0.1:18000', '', '1', '5000', 'null', true, 'direct_m', '', '')"), host.js());
        assertEquals("127.0.0.1", Waiv.getHost(app));

        host.page("Register", "status", "connected", "dn", "android");
        assertTrue(Waiv.isRegistered());
        assertEquals(0, Waiv.requestReLogin());
        assertEquals(0, Waiv.requestDnd(true));
        assertEquals(0, Waiv.requestSetDtls(false));
        assertEquals(0, Waiv.requestLogout());
        assertEquals(asList("javascript:nxWebApi.ReLogin()", "javascript:nxWebApi.Dnd(true)",
                "javascript:nxWebApi.SetDtls(false)", "javascript:nxWebApi.Logout()"), host.js());
        host.page("UnRegister", "status", "terminated", "dn", "android");
        assertFalse(Waiv.isRegistered());
    }

    @Test
    public void alertWithoutContentIsNoDuplicate() {
        CallEventData alert = new Gson().fromJson("{\"Type\":\"Notify\",\"Data\":{\"status\":\"alert\"}}", CallEventData.class);
        assertFalse(new WaivCallEvent(alert).isDuplicate());
    }

    @Test
    public void loginValidationCodes() {
        String[] ok = {URL, "sip-server.example", "55710", "pw", "android", "android", "null", "direct"};
        int[] codes = {-1002, -1001, -1004, -1005, -1003, -1006, -1010, -1011};
        for (int i = 0; i < ok.length; i++) {
            String[] a = ok.clone();
            a[i] = "";
            assertEquals("blank " + i, codes[i], Waiv.requestLogin(app, a[0], a[1], 0, 5000, a[2], a[3], a[4], a[5], a[6], true, a[7], "", "", ""));
        }
        assertEquals(-1008, Waiv.requestLogin(app, URL, "r", -1, 5000, "1", "p", "d", "n", "u", true, "direct", "", "", ""));
        assertEquals(-1009, Waiv.requestLogin(app, URL, "r", 0, -1, "1", "p", "d", "n", "u", true, "direct", "", "", ""));
        assertEquals(-1012, Waiv.requestLogin(app, "http://127.0.0.1", "r", 0, 5000, "1", "p", "d", "n", "u", true, "direct", "", "", ""));
        assertEquals(-9001, Waiv.requestLogin(null, URL, "r", 0, 5000, "1", "p", "d", "n", "u", true, "direct", "", "", ""));
    }

    // L3
    @Test
    public void callRequestsReachThePage() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, CAMERA);
        start();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        int[] codes = {Waiv.requestMakeCallAudio(a, "55710", "Seoul"), Waiv.requestMakeCallAudioVideo(a, "55710", ""),
                Waiv.requestMakeCallVideo(a, "55710", null), Waiv.requestReMakeCallAudio(a, "55710"),
                Waiv.requestReMakeCallAudioVideo(a, "55710"), Waiv.requestReMakeCallMessage(a, "55710"),
                Waiv.requestAnswer(), Waiv.requestHold(), Waiv.requestResume(), Waiv.requestTransfer("55711"),
                Waiv.requestDtmf("5"), Waiv.requestMute("Audio", true), Waiv.requestChangeCamera(),
                Waiv.requestRemoteAudioStreamReset(app), Waiv.requestRemoteAudioStreamRestore(app), Waiv.requestHangup()};
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]", Arrays.toString(codes));
        assertEquals(asList("javascript:nxWebApi.MakeCall('55710', 'Audio', 'Seoul')",
                "javascript:nxWebApi.MakeCall('55710', 'AudioVideo', '')", "javascript:nxWebApi.MakeCall('55710', 'Video', '')",
                "javascript:nxWebApi.ReMakeCall('55710', 'Audio')", "javascript:nxWebApi.ReMakeCall('55710', 'AudioVideo')",
                "javascript:nxWebApi.ReMakeCall('55710', 'Message')", "javascript:nxWebApi.Answer()",
                "javascript:nxWebApi.Hold()", "javascript:nxWebApi.Resume()", "javascript:nxWebApi.Transfer('55711')",
                "javascript:nxWebApi.Dtmf('5')", "javascript:nxWebApi.Mute('Audio', true)",
                "javascript:nxWebApi.ChangeDevice()", "javascript:nxWebApi.AndroidChangeDeviceStart()",
                "javascript:nxWebApi.AndroidChangeDeviceEnd()", "javascript:nxWebApi.Clear()"), host.js());

        Waiv.setSpeakerphoneOn(app, true);
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        assertEquals("Speaker", host.events(NexusAudioEvent.class).get(0).getStringData("AudioDevice", ""));
    }

    @Test
    public void callRequestCodes() {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(-9002, Waiv.requestMakeCallAudio(null, "55710", ""));
        assertEquals(-2001, Waiv.requestMakeCallAudio(a, "", ""));
        assertEquals(-2003, Waiv.requestMakeCallVideo(a, "55710", ""));
        assertEquals(-2003, Waiv.requestReMakeCallAudio(a, "55710")); // a re-make needs the camera too
        assertEquals(-2011, Waiv.requestTransfer(""));
    }
}
