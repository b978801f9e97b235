/*
 * Sets up and uses the notice notification channel. On API 26 and later, createChannel registers
 * the group GROUP_ID_1330 and, inside it, the high-importance channel VK_WAIV_NOTICE with private
 * lockscreen visibility; it has to run before notifications posted to that channel can appear on
 * those levels. makeNotificationBuilderNotice returns a builder bound to that channel, and
 * cancelNotification removes a posted notification by its id, such as NotiID.NOTICE.
 */
package net.welvofen.vkwaiv.noti;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import kr.co.jalrelin.lib.common.util.LogUtil;

public class VkWaivNotiManager {

    private static final String TAG = "vkwaiv_noti, ";

    public static class NotiID{
        /**
         * Id to pass when posting the notice and to cancelNotification when removing it.
         */
        public static final int NOTICE = 13301001; // 공지사항
    }
    private static final String GROUP_ID_1330 = "GROUP_ID_1330";

    private static class Channel{
        // 공지사항
        public static String VK_WAIV_NOTICE = "VK_WAIV_NOTICE";
    }

    /**
     * 채널 생성
     */
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup group1330 = new NotificationChannelGroup(GROUP_ID_1330, null);
            getManager(context).createNotificationChannelGroup(group1330);

            NotificationChannel vkwaivNotice =
                    new NotificationChannel(Channel.VK_WAIV_NOTICE, "Notice",
                            NotificationManager.IMPORTANCE_HIGH);
            vkwaivNotice.setGroup(GROUP_ID_1330);
            vkwaivNotice.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Calling createChannel again with the same ids updates the existing group and channel
            // instead of adding duplicates.
            getManager(context).createNotificationChannel(vkwaivNotice);

        }
    }

    /**
     * Notification 매니저
     */
    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationCompat.Builder makeNotificationBuilderNotice(Context context) {
        return makeNotificationBuilder(context, Channel.VK_WAIV_NOTICE);
    }

    private static NotificationCompat.Builder makeNotificationBuilder(Context context,
                                                                      String channelID) {
        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, channelID);
        } else {
            // Channels do not exist before API 26, so channelID is unused on this path.
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * Notification 삭제
     */
    public static void cancelNotification(Context context, int id){
        LogUtil.info(TAG + "cancelNotification, call, id: " + id);

        // A null context is only logged, and nothing is cancelled.
        if(context == null){
            LogUtil.error(TAG + "cancelNotification, context is null");
            return;
        }

        getManager(context).cancel(id);
    }
}
