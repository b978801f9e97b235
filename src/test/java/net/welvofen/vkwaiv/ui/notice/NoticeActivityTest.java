/*
 * Runs under Korean locale qualifiers and checks that the main screen's notice button opens the
 * notice list. setUp stores a push key, flags a new notification and posts notification 13301001.
 * noticeUrl builds the NoticeActivity that was started, checks that opening it cleared the flag
 * and cancelled that notification, and returns the URL its WebView loaded.
 */
package net.welvofen.vkwaiv.ui.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import net.welvofen.vkwaiv.R;
import net.welvofen.vkwaiv.VkWaivConst;
import net.welvofen.vkwaiv.ui.main.MainActivity;
import net.welvofen.vkwaiv.util.VkWaivPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A10: the notice screen, opened from the main screen's button (from a notice notification: RootRoutingTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class NoticeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The path ends in ko_KR to match the locale qualifier.
     */
    private final String page = VkWaivConst.JAIRO_PROTOCOL + VkWaivConst.JAIRO_SERVER_IP + "/push/vk/notice/ko_KR";

    @Before
    public void setUp() {
        VkWaivPreference.setPushKey(app, "key1");
        VkWaivPreference.setExistNewNotification(app, true);
        nm.notify(13301001, new Notification());
    }

    /** Starts the notice screen the main screen asked for and returns the URL its WebView loaded. */
    private String noticeUrl() {
        Intent next;
        // Skips other activities the main screen started. If NoticeActivity was never started,
        // next becomes null and the loop throws.
        do next = shadowOf(app).getNextStartedActivity();
        while (!NoticeActivity.class.getName().equals(next.getComponent().getClassName()));
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, next).setup().get();
        assertFalse(VkWaivPreference.getExistNewNotification(app));
        assertNull(shadowOf(nm).getNotification(13301001));
        return shadowOf((WebView) notice.findViewById(R.id.wv_notice)).getLastLoadedUrl();
    }

    @Test
    public void noticeButtonShowsNoticeList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", "1330")).setup().get();
        main.findViewById(R.id.btn_notice).performClick();
        // The notice list URL carries the stored push key as token_id.
        assertEquals(page + "?token_id=key1", noticeUrl());
    }
}
