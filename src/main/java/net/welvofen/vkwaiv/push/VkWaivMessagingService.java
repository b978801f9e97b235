package net.welvofen.vkwaiv.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;

import net.welvofen.vkwaiv.R;
import net.welvofen.vkwaiv.VkRootActivity;
import net.welvofen.vkwaiv.VkWaivConst;
import net.welvofen.vkwaiv.VkWaivUIEvent;
import net.welvofen.vkwaiv.noti.VkWaivNotiManager;
import net.welvofen.vkwaiv.util.VkWaivPreference;

/**
 * Receives pushes: a new push key is stored; a notice (data notificationType "notice",
 * value1..value5: id, title, message, ...) is shown as the notice notification, whose tap opens
 * VkRootActivity with the same extras.
 */
public class VkWaivMessagingService extends FirebaseMessagingService {
    private static final String TAG = "VkWaivMessagingService, ";
    private static final String[] KEYS = {"notificationType", "value1", "value2", "value3", "value4", "value5"};

    @Override
    public void onNewToken(@NonNull String token) {
        LogUtil.info(TAG + "onNewToken");
        VkWaivPreference.setPushKey(this, token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        LogUtil.info(TAG + "onMessageReceived, notificationType: " + data.get("notificationType"));
        if (!"notice".equals(data.get("notificationType"))) {
            return;
        }

        Intent intent = new Intent(this, VkRootActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (String key : KEYS) {
            intent.putExtra(key, data.get(key));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, VkWaivNotiManager.NotiID.NOTICE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(VkWaivNotiManager.NotiID.NOTICE,
                VkWaivNotiManager.makeNotificationBuilderNotice(this)
                        .setSmallIcon(R.drawable.ic_stat_waiv)
                        .setContentTitle(data.get("value2"))
                        .setContentText(data.get("value3"))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build());

        VkWaivPreference.setExistNewNotification(this, true);
        // Subscribers such as MainActivity change views, so the event goes out on the main thread.
        new Handler(Looper.getMainLooper()).post(() ->
                BusProvider.getInstance().post(new VkWaivUIEvent(VkWaivConst.Action.Noti.RECEIVE_NEW_NOTI)));
    }
}
