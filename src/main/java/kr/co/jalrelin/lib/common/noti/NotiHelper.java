/*
 * Builds Android notifications that work on devices both below and at or above API 26.
 * ChannelConfig collects channel settings into a NotificationChannel, which exists only on API 26
 * and up. The helper holds the channel group id and name. build() registers the group and the
 * channel with the NotificationManager and creates a NotificationCompat.Builder bound to that
 * channel. It then hands the builder to a caller callback for customisation and returns the
 * result. Every setter returns this so calls can be chained. build() reads the group id and name
 * on API 26 and up, so set them first.
 */
package kr.co.jalrelin.lib.common.noti;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kr.co.jalrelin.lib.common.util.LogUtil;

public class NotiHelper {

    /**
     * These values equal NotificationManager's importance levels and are passed unchanged to
     * NotificationChannel, so they must not be renumbered.
     */
    public static final int IMPORTANCE_UNSPECIFIED = -1000;

    public static final int IMPORTANCE_NONE = 0;

    public static final int IMPORTANCE_MIN = 1;

    public static final int IMPORTANCE_LOW = 2;

    public static final int IMPORTANCE_DEFAULT = 3;

    public static final int IMPORTANCE_HIGH = 4;

    /**
     * Source-only lint annotation: it makes the IDE flag int arguments that are not one of the six
     * constants above, and has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({IMPORTANCE_UNSPECIFIED, IMPORTANCE_NONE, IMPORTANCE_MIN, IMPORTANCE_LOW, IMPORTANCE_DEFAULT, IMPORTANCE_HIGH})
    public @interface Importance {
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public interface Func1<Ret, Par> {
        /**
         * Single-argument callback; build() ignores the return value, so callers typically return
         * null.
         */
        Ret call(Par par);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static class ChannelConfig {

        /**
         * Stays null below API 26, because the NotificationChannel class does not exist there.
         */
        private NotificationChannel mNotificationChannel;

        /**
         * Below API 26 the arguments are ignored and the object holds no channel.
         */
        public ChannelConfig(@NonNull String channelId, @NonNull CharSequence channelName, @Importance int importance) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationChannel = new NotificationChannel(channelId, channelName, importance);
            }
        }

        /**
         * Returns null below API 26; build() only reads it on API 26 and up.
         */
        public NotificationChannel getNotificationChannel() {
            return mNotificationChannel;
        }

        /**
         * Each setter below has the same shape: it writes to the wrapped channel on API 26 and up,
         * is a no-op below that, and always returns this for chaining.
         */
        public ChannelConfig setBypassDnd(boolean bypassDnd) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationChannel.setBypassDnd(bypassDnd);
            }

            return this;
        }

        public ChannelConfig setDescription(String description) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationChannel.setDescription(description);
            }

            return this;
        }

        /**
         * Only this call ties the channel to a group; build() creates the group from the helper's
         * own id, so pass that same id here for the channel to appear under it.
         */
        public ChannelConfig setGroup(String groupId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationChannel.setGroup(groupId);
            }

            return this;
        }

        public ChannelConfig setImportance(@Importance int importance) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationChannel.setImportance(importance);
            }

            return this;
        }

        public ChannelConfig setLightColor(@ColorInt int argb) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationChannel.setLightColor(argb);
            }

            return this;
        }

        public ChannelConfig setLockscreenVisibility(int lockscreenVisibility) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationChannel.setLockscreenVisibility(lockscreenVisibility);
            }

            return this;
        }

        public ChannelConfig setName(@NonNull CharSequence name) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationChannel.setName(name);
            }

            return this;
        }

        public ChannelConfig setShowBadge(boolean showBadge) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationChannel.setShowBadge(showBadge);
            }

            return this;
        }

        public ChannelConfig setSound(@NonNull Uri sound, @NonNull AudioAttributes audioAttributes) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationChannel.setSound(sound, audioAttributes);
            }

            return this;
        }

        public ChannelConfig setVibrationPattern(@Nullable long[] vibrationPattern) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationChannel.setVibrationPattern(vibrationPattern);
            }

            return this;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private int notiId = -1;                            // 노티 ID

    private String channelGroupId;                      // 채널 그룹 ID

    private String channelGroupName;                    // 채널 그룹 이름

    private String channelId;                           // 채널 ID

    private String channelName;                         // 채널 이름

    /**
     * build() does not store its result here; callers keep it with setNotification if they need it
     * later.
     */
    private Notification notification;                  // 노티

    public int getNotiId() {
        return notiId;
    }

    public NotiHelper setNotiId(int notiId) {
        this.notiId = notiId;
        return this;
    }

    public String getChannelGroupId() {
        return channelGroupId;
    }

    public NotiHelper setChannelGroupId(String channelGroupId) {
        this.channelGroupId = channelGroupId;
        return this;
    }

    public String getChannelGroupName() {
        return channelGroupName;
    }

    public NotiHelper setChannelGroupName(String channelGroupName) {
        this.channelGroupName = channelGroupName;
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public NotiHelper setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getChannelName() {
        return channelName;
    }

    public NotiHelper setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public Notification getNotification() {
        return notification;
    }

    public NotiHelper setNotification(Notification notification) {
        this.notification = notification;
        return this;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public Notification build(final Context context, final ChannelConfig channelConfig, final Func1<Void, NotificationCompat.Builder> func) {

        try {
            // Everything is inside the try so that any failure, such as a null context or config
            // on API 26 and up, is logged and turned into a null return instead of a crash.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Group and channel creation can be repeated with the same ids; the system updates
                // the existing entries rather than duplicating them.
                notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(getChannelGroupId(), getChannelGroupName()));
                notificationManager.createNotificationChannel(channelConfig.getNotificationChannel());
                // The builder takes the channel's own id, not the helper's channelId field, so the
                // id given to ChannelConfig is the one that counts.
                builder = new NotificationCompat.Builder(context, channelConfig.getNotificationChannel().getId());
            } else {
                // Before API 26 notifications have no channel, so the builder is created without
                // one.
                builder = new NotificationCompat.Builder(context);
            }

            // The callback must set at least what the platform requires (such as a small icon)
            // before the build call below.
            func.call(builder);

            return builder.build();
        } catch (Exception e) {
            LogUtil.error("makeDefaultNoti, exception: " + e.toString(), e);
            // Callers must check for null before posting the result.
            return null;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        // Only the group fields are printed; the channel and notification fields are left out.
        return "NotiHelper{" +
                "channelGroupId='" + channelGroupId + '\'' +
                ", channelGroupName='" + channelGroupName + '\'' +
                '}';
    }
}
