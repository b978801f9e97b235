package net.welvofen.vkwaiv.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;

import kr.co.jalrelin.lib.common.util.LogUtil;

import net.welvofen.vkwaiv.VkWaivConst;
import net.welvofen.vkwaiv.util.VkWaivPreference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the location stored by SingleShotLocationProviderWorker, with the push key, to the
 * hotline server.
 */
public class UploadUserLocationInfoWorker extends Worker {
    private static final String TAG = "vk_gps, UploadUserLocationInfoWorker, ";

    public UploadUserLocationInfoWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        FormBody body = new FormBody.Builder()
                .add("token_id", VkWaivPreference.getPushKey(context))
                .add("latitude", String.valueOf(VkWaivPreference.getLocationLatitude(context)))
                .add("longitude", String.valueOf(VkWaivPreference.getLocationLongitude(context)))
                .build();
        Request request = new Request.Builder()
                .url(VkWaivConst.JAIRO_PROTOCOL + VkWaivConst.JAIRO_SERVER_IP + "/push/vk/location")
                .post(body)
                .build();

        try (Response response = new OkHttpClient().newCall(request).execute()) {
            LogUtil.info(TAG + "doWork, response: " + response.code());
            return response.isSuccessful() ? Result.success() : Result.failure();
        } catch (IOException e) {
            LogUtil.error(TAG + "doWork, IOException", e);
            return Result.failure();
        }
    }
}
