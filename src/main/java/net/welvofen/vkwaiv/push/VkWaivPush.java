package net.welvofen.vkwaiv.push;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import kr.co.jalrelin.lib.common.util.LogUtil;

import net.welvofen.vkwaiv.util.VkWaivPreference;

/**
 * The push key of this device, from the push service (Firebase Cloud Messaging).
 */
public class VkWaivPush {
    private static final String TAG = "VkWaivPush, ";

    /**
     * Asks the push service for the key and stores it when it arrives; a failure is only logged
     * and the stored key stays.
     */
    public static void requestPushKey(Context context) {
        LogUtil.info(TAG + "requestPushKey, call");
        final Context appContext = context.getApplicationContext();
        try {
            // Android starts FirebaseApp from its provider before onCreate; where none ran, it starts here
            // from the same configuration (res/values/google_services.xml).
            if (FirebaseApp.getApps(appContext).isEmpty()) {
                FirebaseApp.initializeApp(appContext);
            }
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    LogUtil.info(TAG + "requestPushKey, key received");
                    VkWaivPreference.setPushKey(appContext, task.getResult());
                } else {
                    LogUtil.error(TAG + "requestPushKey, failed", task.getException());
                }
            });
        } catch (Exception e) {
            LogUtil.error(TAG + "requestPushKey, Exception", e);
        }
    }
}
