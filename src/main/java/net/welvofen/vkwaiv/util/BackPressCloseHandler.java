package net.welvofen.vkwaiv.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Closes the activity only on a second back press within 2 seconds of the first.
 */
public class BackPressCloseHandler {
    private static final long CLOSE_INTERVAL_MS = 2000;

    private final Activity activity;
    private long backKeyPressedTime = 0;

    public BackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        long now = System.currentTimeMillis();
        if (now > backKeyPressedTime + CLOSE_INTERVAL_MS) {
            backKeyPressedTime = now;
            Toast.makeText(activity, "Press back again to close.", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.finish();
    }
}
