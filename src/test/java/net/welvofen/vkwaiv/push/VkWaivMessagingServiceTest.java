/*
 * Delivers a notice push to VkWaivMessagingService and checks the notification it posts. The
 * notification's tap intent must lead back to VkRootActivity with the push data. The test also
 * checks the new-notification flag, the single bus event, and that a new token is saved as the
 * push key. The test subscribes itself to the bus only around the delivery.
 */
package net.welvofen.vkwaiv.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.otto.Subscribe;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;

import net.welvofen.vkwaiv.VkRootActivity;
import net.welvofen.vkwaiv.VkWaivConst;
import net.welvofen.vkwaiv.VkWaivUIEvent;
import net.welvofen.vkwaiv.noti.VkWaivNotiManager;
import net.welvofen.vkwaiv.util.VkWaivPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A11: a notice push delivered to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class VkWaivMessagingServiceTest {
    /**
     * Filled by onUIEvent, which records each UI event action while this instance is registered.
     */
    private final List<String> actions = new ArrayList<>();

    @Subscribe
    public void onUIEvent(VkWaivUIEvent event) {
        actions.add(event.getAction());
    }

    @Test
    public void noticePushShowsNotificationThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Firebase's init provider runs before the service is built, as it would at process start.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        VkWaivMessagingService service = Robolectric.buildService(VkWaivMessagingService.class).create().get();
        // Registers after the service is created, so only events from the delivery are recorded.
        BusProvider.getInstance().register(this);
        try {
            service.onMessageReceived(new RemoteMessage.Builder("000000000000@fcm.googleapis.com")
                    .addData("notificationType", "notice").addData("value1", "42")
                    .addData("value2", "Title").addData("value3", "Message").build());
            // Runs the posted main-thread work so the notification and bus event happen before the
            // finally unregisters.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Unregistering in finally keeps this instance off the bus even when delivery throws.
            BusProvider.getInstance().unregister(this);
        }

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(VkWaivNotiManager.NotiID.NOTICE);
        assertEquals("Title", shadowOf(notification).getContentTitle().toString());
        // The PendingIntent's saved intent is what a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(VkRootActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("notice", tap.getStringExtra("notificationType"));
        assertEquals("42", tap.getStringExtra("value1"));
        assertEquals("Message", tap.getStringExtra("value3"));
        assertTrue(VkWaivPreference.getExistNewNotification(app));
        // Exactly one UI event, the new-notification action, is posted.
        assertEquals(List.of(VkWaivConst.Action.Noti.RECEIVE_NEW_NOTI), actions);

        // A new token replaces the stored push key.
        service.onNewToken("key2");
        assertEquals("key2", VkWaivPreference.getPushKey(app));
    }
}
