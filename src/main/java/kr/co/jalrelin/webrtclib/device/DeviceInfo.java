/*
 * Static helpers that build readable diagnostic strings. They cover app name, version and build
 * date from resources, SDK level and release, the codename found by reflection over
 * Build.VERSION_CODES, and a two-line network summary. The summary combines a mobile-data flag
 * read by reflection with the type of the active network from ConnectivityManager.
 */
package kr.co.jalrelin.webrtclib.device;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.RequiresPermission;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kr.co.jalrelin.webrtclib.R;

public class DeviceInfo {
    private static final String tag = DeviceInfo.class.getName();

    /**
     * Produces "<name> <version> (<build date>)" from string resources; debugBuild plays no part
     * in the result.
     */
    public static String getAppVersionInfo(Context context, boolean debugBuild) {
        String appName = context.getString(R.string.text_app_name);
        String appClientVersion = context.getString(R.string.app_client_version);
        String appBuildDate = context.getString(R.string.app_client_build_date);

        return String.format("%s %s (%s)", appName, appClientVersion, appBuildDate);
    }

    /**
     * Checks every public field of VERSION_CODES against SDK_INT; on SDK 28 this yields "P". The
     * argument to getInt is ignored for static fields. Fields that are not ints throw, stay -1 and
     * never match. The loop has no break, so a later match overwrites an earlier one, and "" means
     * no match.
     */
    public static String getAndroidCodename() {
        String codename = "";
        Field[] fields = Build.VERSION_CODES.class.getFields();

        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (fieldValue == Build.VERSION.SDK_INT) {
                codename = fieldName;
            }
        }

        return codename;
    }

    /**
     * Invokes the non-public getMobileDataEnabled by reflection; any failure, including the method
     * being absent, yields false.
     */
    private static boolean isMobileDataEnabled(Context context) {
        try {
            ConnectivityManager tel = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class<?> c = Class.forName(tel.getClass().getName());
            Method m = c.getDeclaredMethod("getMobileDataEnabled");
            m.setAccessible(true);
            return (Boolean) m.invoke(tel);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only an active network of type TYPE_WIFI counts, and -1 means not connected. The summary's
     * WiFi line therefore shows the current connection, not whether WiFi is switched on.
     */
    private static boolean isWifiConnected(Context context) {
        int networkType = DeviceInfo.getActiveNetworkType(context);

        if (networkType == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Yields, for example, "28 (9)": the API level, then the release string.
     */
    public static String getOsVersion() {
        String osVersion = Build.VERSION.RELEASE;
        return String.format("%d (%s)", Build.VERSION.SDK_INT, osVersion);
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private static int getActiveNetworkType(Context context) {
        if (context == null) {
            return -1;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return -1;
        }

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return -1;
        }

        return ni.getType();
    }

    // get summary of network
    public static String getNetworkSummary(Context context) {
        // Gives two lines, for example "[Network] Mobile enabled : O" followed by "[Network] WiFi
        // enabled : X".
        String summary = "";
        String mobileStat = "[Network] Mobile enabled : " + ((isMobileDataEnabled(context) == true) ? "O" : "X");
        String wifiStat = "[Network] WiFi enabled : " + ((isWifiConnected(context) == true) ? "O" : "X");

        summary = summary + mobileStat + "\n";
        summary = summary + wifiStat;

        return summary;
    }
}
