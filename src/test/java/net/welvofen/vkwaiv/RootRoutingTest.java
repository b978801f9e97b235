/*
 * Covers the Application's start and the way VkRootActivity routes launcher, notification and
 * deep-link intents. The route tests start the root activity through AppFlow.route and inspect the
 * next activity it starts. The route stores notification extras in preferences, and MainActivity
 * consumes them when it is set up. Deep links are first checked to resolve to VkRootActivity
 * through the manifest.
 */
package net.welvofen.vkwaiv;

import static net.welvofen.vkwaiv.AppFlow.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import net.welvofen.vkwaiv.ui.main.MainActivity;
import net.welvofen.vkwaiv.ui.notice.NoticeActivity;
import net.welvofen.vkwaiv.ui.setting.SettingActivity;
import net.welvofen.vkwaiv.util.VkWaivPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** A1: the Application's start and VkRootActivity's routes. */
@RunWith(RobolectricTestRunner.class)
public class RootRoutingTest {
    /**
     * Asserts that the manifest's filters send this VIEW URI to VkRootActivity, so an unclaimed
     * link fails here rather than in a later routing check.
     */
    private static Intent link(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        assertEquals(VkRootActivity.class.getName(), app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return view;
    }

    @Test
    public void applicationStartsWhole() {
        // The Application that Robolectric builds from the manifest is the same object the app
        // keeps as its instance.
        assertSame(app(), VkWaivApplication.getInstance());
        // The notice channel is created during Application start, with high importance and in its
        // group.
        NotificationChannel channel = ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("VK_WAIV_NOTICE");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("GROUP_ID_1330", channel.getGroup());
        // The push key request runs last and reports through the configured log (its outcome is A11's).
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).startsWith("NexusLogLib(Logger), VkWaivPush, requestPushKey")));
    }

    @Test
    public void noticeNotificationIsStoredThenOpenedByMainScreen() {
        // The push key is set first because the notice page URL carries it as token_id.
        VkWaivPreference.setPushKey(app(), "key1");
        Intent tap = AppFlow.launcher().putExtra("notificationType", "notice")
                .putExtra("value1", "7").putExtra("value2", "Title").putExtra("value3", "Text").putExtra("value5", "v5");
        // Routing stores the extras as JSON in preferences and forwards to the main screen with
        // type 1330.
        Intent next = AppFlow.route(tap);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1330", next.getStringExtra("type"));
        assertTrue(VkWaivPreference.getNotificationData(app()).contains("\"value5\":\"v5\""));

        // Setting up the main screen consumes the stored data. It opens NoticeActivity with value1
        // as id, value2 as title and value3 as message, then empties the store.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        Intent notice = AppFlow.started(NoticeActivity.class.getName());
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("7", notice.getStringExtra("id"));
        assertEquals("Title", notice.getStringExtra("title"));
        assertEquals("Text", notice.getStringExtra("message"));
        assertEquals("", VkWaivPreference.getNotificationData(app()));
        NoticeActivity screen = Robolectric.buildActivity(NoticeActivity.class, notice).setup().get();
        // The URL is the protocol and server constants, then the notice path ending in id 7, with
        // key1 as token.
        assertEquals(VkWaivConst.JAIRO_PROTOCOL + VkWaivConst.JAIRO_SERVER_IP + "/push/vk/notice/en_US/7?token_id=key1",
                shadowOf((WebView) screen.findViewById(R.id.wv_notice)).getLastLoadedUrl());
    }

    @Test
    public void adminAlarmIsConsumedWithoutScreen() {
        // An adminAlarm is stored like a notice, but the main screen starts no notice screen for
        // it and still clears the store.
        Intent next = AppFlow.route(AppFlow.launcher().putExtra("notificationType", "adminAlarm").putExtra("value1", "1"));
        assertTrue(VkWaivPreference.getNotificationData(app()).contains("adminAlarm"));
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertNull(AppFlow.started(NoticeActivity.class.getName()));
        assertEquals("", VkWaivPreference.getNotificationData(app()));
    }

    @Test
    public void getinfoLinkOpensMainScreenInItsLanguage() throws Exception {
        // The lang parameter ja-JP selects the Japanese notice text, and the url extra keeps the
        // whole link.
        String url = "vkwaiv://getinfo?lang=ja-JP";
        MainActivity main = AppFlow.main(link(url), true, null);
        assertEquals("visitkorea", main.getIntent().getStringExtra("type"));
        assertEquals(url, main.getIntent().getStringExtra("url"));
        assertEquals("現在の通話ができません.", VkWaivApplication.noticeNotUseCall);
        assertTrue(main.findViewById(R.id.btn_sos_call).isEnabled());
    }

    @Test
    public void otherLinkOpensSettings() {
        // A vkwaiv link with the setting host routes to SettingActivity instead of the main
        // screen.
        Intent next = AppFlow.route(link("vkwaiv://setting"));
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }
}
