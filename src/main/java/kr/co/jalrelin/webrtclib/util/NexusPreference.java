/*
 * Stores and reads the host and user id as strings in the Prefs store named "NexusWebRTCLib". Each
 * accessor opens that store through getPrefs, and reads return "" when a key was never written.
 */
package kr.co.jalrelin.webrtclib.util;

import android.content.Context;

import androidx.annotation.NonNull;

import kr.co.jalrelin.lib.common.util.Prefs;

/**
 *
 * SharedPreference class
 *
 */
public class NexusPreference {

    public static String getHost(Context context) {
        return getPrefs(context).read("Host", "");
    }

    private static Prefs getPrefs(@NonNull Context context) {
        return Prefs.with(context, "NexusWebRTCLib");
    }

    public static String getUserId(Context context) {
        return getPrefs(context).read("UserId", "");
    }

    public static void setHost(Context context, String host) {
        getPrefs(context).write("Host", host);
    }

    /**
     * The user id is written under "UserId".
     */
    public static void setUserId(Context context, String userId) {
        getPrefs(context).write("UserId", userId);
    }

}
