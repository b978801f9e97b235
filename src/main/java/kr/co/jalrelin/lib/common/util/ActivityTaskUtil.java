/*
 * Reports whether the calling app is in the background by asking ActivityManager. On newer
 * platforms it looks for a foreground process that lists this package; on older ones it compares
 * the package of the top activity in the front task.
 */
package kr.co.jalrelin.lib.common.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;

@SuppressWarnings("unused")
public class ActivityTaskUtil {

    public static boolean isAppIsInBackground(Context context) {
        // Starts as true so that a null context, or finding no match, reports background.
        boolean isInBackGround = true;

        if (context == null) {
            return isInBackGround;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            // Any foreground process whose package list contains this app's package makes the app
            // count as foreground; the loop does not stop early.
            for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackGround = false;
                        }
                    }
                }
            }
        } else {
            // Asks only for the front task and reads its top activity; this assumes at least one
            // task is returned.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackGround = false;
            }
        }

        return isInBackGround;
    }
}
