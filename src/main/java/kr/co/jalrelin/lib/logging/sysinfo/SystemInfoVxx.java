package kr.co.jalrelin.lib.logging.sysinfo;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.Locale;

/**
 * System information for API 15 and later: build, memory and display, one "tag:value" per line.
 */
public class SystemInfoVxx extends AbstractSystemInfo implements ISystemInfo {

    private static final long MB = 1024 * 1024;

    @Override
    public String build() {
        StringBuilder builder = new StringBuilder();

        add(builder, "MANUFACTURER", Build.MANUFACTURER);
        add(builder, "BRAND", Build.BRAND);
        add(builder, "MODEL", Build.MODEL);
        add(builder, "DEVICE", Build.DEVICE);
        add(builder, "PRODUCT", Build.PRODUCT);
        add(builder, "HARDWARE", Build.HARDWARE);
        add(builder, "SUPPORTED_ABIS", Arrays.toString(Build.SUPPORTED_ABIS));
        add(builder, "DISPLAY", Build.DISPLAY);
        add(builder, "FINGERPRINT", Build.FINGERPRINT);
        add(builder, "VERSION.RELEASE", Build.VERSION.RELEASE);
        add(builder, "VERSION.SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
        add(builder, "VERSION.INCREMENTAL", Build.VERSION.INCREMENTAL);

        Runtime runtime = Runtime.getRuntime();
        add(builder, "MEMORY.MAX", runtime.maxMemory() / MB + "MB");
        add(builder, "MEMORY.TOTAL", runtime.totalMemory() / MB + "MB");
        add(builder, "MEMORY.FREE", runtime.freeMemory() / MB + "MB");

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        add(builder, "SCREEN", metrics.widthPixels + "x" + metrics.heightPixels);
        add(builder, "DENSITY_DPI", String.valueOf(metrics.densityDpi));
        add(builder, "LOCALE", Locale.getDefault().toString());

        return builder.toString();
    }
}
