/*
 * Static accessors for settings kept in one Prefs store named VkWaiv. Each setting has a setter
 * and a getter that share a string key, covering call options, notification state, a push key, an
 * access code and the last known latitude and longitude. Each getter supplies its own default for
 * a key that has not been written yet.
 */
package net.welvofen.vkwaiv.util;

import android.content.Context;

import androidx.annotation.NonNull;

import kr.co.jalrelin.lib.common.util.Prefs;

public class VkWaivPreference {
    /**
     * Every accessor opens the store through this method, so changing the store name would hide
     * all values saved earlier.
     */
    private static Prefs getPrefs(@NonNull Context context) {
        return Prefs.with(context, "VkWaiv");
    }

    /**
     * The key string must match the getter's key exactly; with a mismatch, reads return only the
     * default.
     */
    public static void setUseMobileMakeCall(Context context, boolean use) {
        getPrefs(context).writeBoolean("UseMobileMakeCall", use);
    }

    public static boolean getUseMobileMakeCall(Context context) {
        return getPrefs(context).readBoolean("UseMobileMakeCall", false);
    }

    public static void setUseMobileReceiveCall(Context context, boolean use) {
        getPrefs(context).writeBoolean("UseMobileReceiveCall", use);
    }

    public static boolean getUseMobileReceiveCall(Context context) {
        return getPrefs(context).readBoolean("UseMobileReceiveCall", false);
    }

    public static void setUseSosCall(Context context, boolean use) {
        getPrefs(context).writeBoolean("UseSosCall", use);
    }

    public static boolean getUseSosCall(Context context) {
        return getPrefs(context).readBoolean("UseSosCall", false);
    }

    public static void setNotificationData(Context context, String notificationData) {
        getPrefs(context).write("NotificationData", notificationData);
    }

    public static String getNotificationData(Context context) {
        // Returns an empty string when nothing has been stored.
        return getPrefs(context).read("NotificationData", "");
    }

    public static void setExistNewNotification(Context context, boolean exist) {
        getPrefs(context).writeBoolean("ExistNewNotification", exist);
    }

    public static boolean getExistNewNotification(Context context) {
        return getPrefs(context).readBoolean("ExistNewNotification", false);
    }

    public static void setPushKey(Context context, String key) {
        getPrefs(context).write("PushKey", key);
    }

    public static String getPushKey(Context context) {
        return getPrefs(context).read("PushKey", "");
    }

    /**
     * SingleShotLocationProviderWorker writes latitude and then longitude after each fix; until
     * the first fix, both getters return 0.0.
     */
    public static void setLocationLongitude(Context context, double longitude) {
        getPrefs(context).writeDouble("LocationLongitude", longitude);
    }

    public static double getLocationLongitude(Context context) {
        return getPrefs(context).readDouble("LocationLongitude", 0.0);
    }

    public static void setLocationLatitude(Context context, double latitude) {
        getPrefs(context).writeDouble("LocationLatitude", latitude);
    }

    public static double getLocationLatitude(Context context) {
        return getPrefs(context).readDouble("LocationLatitude", 0.0);
    }

    /**
     * The access code uses the same empty-string default as the other string settings.
     */
    public static void setAccessCode(Context context, String accessCode) {
        getPrefs(context).write("AccessCode", accessCode);
    }

    public static String getAccessCode(Context context) {
        return getPrefs(context).read("AccessCode", "");
    }
}
