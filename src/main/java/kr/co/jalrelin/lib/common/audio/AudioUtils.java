package kr.co.jalrelin.lib.common.audio;

import android.os.Build;

import kr.co.jalrelin.lib.common.util.LogUtil;

public class AudioUtils {
    /**
     * Logs the device and Android version the audio routing runs on.
     */
    public static void logDeviceInfo(String tag) {
        LogUtil.info(tag + "Android SDK: " + Build.VERSION.SDK_INT + ", Release: " + Build.VERSION.RELEASE
                + ", Brand: " + Build.BRAND + ", Device: " + Build.DEVICE + ", Id: " + Build.ID
                + ", Hardware: " + Build.HARDWARE + ", Manufacturer: " + Build.MANUFACTURER
                + ", Model: " + Build.MODEL + ", Product: " + Build.PRODUCT);
    }

    /**
     * The calling thread's name and id, for log lines written from receivers.
     */
    public static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }
}
