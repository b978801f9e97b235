/*
 * Picks a system-information class for the running Android API level and returns its text. build
 * maps SDK_INT to an index into SYSTEM_INFO_IMPLEMENTATION, loads the class whose name ends in
 * that suffix by reflection, and calls its build. Any failure falls back to a placeholder string.
 */
package kr.co.jalrelin.lib.logging.sysinfo;

import android.os.Build;

import kr.co.jalrelin.lib.common.util.LogUtil;

public class SystemInfoBuilder {
    public static final String TAG = SystemInfoBuilder.class.getSimpleName() + ", ";

    /**
     * The suffixes are indexed by the implPattern values set in build, so their order must match
     * those indices; index 4 covers every level not listed in the switch.
     */
    public static String[] SYSTEM_INFO_IMPLEMENTATION = new String[]{
            "Legacy",   // API 1-7
            "V8",       // API 8
            "V9",       // API 9-13
            "V14",      // API 14
            "Vxx"       // API 15 +
    };

    public String build() {
        String returnString = "EMPTY";

        int sdkInt = android.os.Build.VERSION.SDK_INT;
        LogUtil.info(TAG + "android.os.Build.VERSION.SDK_INT='" + sdkInt + "'");

        // get appropriate information builder pattern
        int implPattern;
        // Example: SDK_INT 8 (FROYO) gives 1 and the suffix V8, while SDK_INT 30 matches no case
        // and falls to 4, giving Vxx.
        switch(sdkInt) {
            case android.os.Build.VERSION_CODES.BASE:
            case android.os.Build.VERSION_CODES.BASE_1_1:
            case android.os.Build.VERSION_CODES.CUPCAKE:
            case android.os.Build.VERSION_CODES.DONUT:
            case android.os.Build.VERSION_CODES.ECLAIR:
            case android.os.Build.VERSION_CODES.ECLAIR_0_1:
            case android.os.Build.VERSION_CODES.ECLAIR_MR1:
                implPattern = 0;
                break;
            case android.os.Build.VERSION_CODES.FROYO:
                implPattern = 1;
                break;
            case android.os.Build.VERSION_CODES.GINGERBREAD:
            case android.os.Build.VERSION_CODES.GINGERBREAD_MR1:
            case android.os.Build.VERSION_CODES.HONEYCOMB:
            case android.os.Build.VERSION_CODES.HONEYCOMB_MR1:
            case android.os.Build.VERSION_CODES.HONEYCOMB_MR2:
                implPattern = 2;
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                implPattern = 3;
                break;
            default:
                implPattern = 4;
                break;
        }

        // A missing class, a failing no-arg constructor or a class that does not implement
        // ISystemInfo all end in the catch, which logs the error and leaves the result as "EMPTY".
        try {
            Class<?> cls = Class.forName("kr.co.jalrelin.lib.logging.sysinfo.SystemInfo" + SYSTEM_INFO_IMPLEMENTATION[implPattern]);
            ISystemInfo systemInfo = (ISystemInfo) cls.newInstance();
            returnString = systemInfo.build();

        } catch (Exception p_ex) {
            LogUtil.error(TAG + "build, Exception: " + p_ex.toString(), p_ex);
        }

        return returnString;
    }
}
