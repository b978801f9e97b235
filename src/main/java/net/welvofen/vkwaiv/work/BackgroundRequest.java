/*
 * Schedules a fresh two-step background job. It cancels queued work tagged searchAddress or
 * sendAddress, then enqueues a location lookup followed by an upload. Both steps may run only
 * while a network is connected. The new requests carry the same tags, so the next call cancels
 * them before queuing its own chain.
 */
package net.welvofen.vkwaiv.work;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;

import kr.co.jalrelin.lib.common.util.LogUtil;

public class BackgroundRequest {
    private static final String TAG = "vk_gps, BackgroundRequest, ";

    public static void uploadUserLocationInfo(String where) {
        LogUtil.info(TAG + "uploadUserLocationInfo, call" +
                     ", where: " + where);

        final Operation operationSearchAddress = WorkManager.getInstance()
                .cancelAllWorkByTag("searchAddress");
        final Operation operationSendAddress = WorkManager.getInstance()
                .cancelAllWorkByTag("sendAddress");

        // getResult returns a future, so this line logs the future object itself and does not wait
        // for the cancellation to finish.
        LogUtil.info(TAG + "uploadUserLocationInfo, operationSearchAddress.getResult: "+operationSearchAddress.getResult().toString());
        LogUtil.info(TAG + "uploadUserLocationInfo, operationSendAddress.getResult: "+operationSendAddress.getResult().toString());

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest singleShotLocationProviderWork = new OneTimeWorkRequest.Builder(SingleShotLocationProviderWorker.class)
                .addTag("searchAddress")
                .setConstraints(constraints)
                .build();

        OneTimeWorkRequest uploadUserLocationInfoWorker = new OneTimeWorkRequest.Builder(UploadUserLocationInfoWorker.class)
                .addTag("sendAddress")
                .setConstraints(constraints)
                .build();

        // WorkManager runs the upload only after the location worker succeeds; if the first step
        // fails, the upload is marked failed too.
        WorkManager.getInstance()
                .beginWith(singleShotLocationProviderWork)
                .then(uploadUserLocationInfoWorker)
                .enqueue();
    }
}
