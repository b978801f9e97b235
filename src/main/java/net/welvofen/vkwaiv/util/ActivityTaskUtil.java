/*
 * Reports whether this app is not in the foreground, using ActivityManager. Above KITKAT_WATCH it
 * looks for a foreground process whose package list contains this package; on older levels it
 * compares the package of the most recent task's top activity.
 */
package net.welvofen.vkwaiv.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class ActivityTaskUtil {
    public static boolean isAppIsInBackground(Context context) {
        // A null context counts as background, so callers get true instead of a crash.
        if (context == null) {
            return true;
        }

        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcess = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcess) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList)  {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }
}
