/*
 * Gets one location fix and saves it through VkWaivPreference for the upload worker chained after
 * it. doWork checks the fine location permission on Android M and later, then asks
 * SingleShotLocationProvider for a single update. It then blocks on a latch until the callback has
 * stored latitude and longitude or 20 seconds have passed. The work succeeds only if the callback
 * arrived in time.
 */
package net.welvofen.vkwaiv.work;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kr.co.jalrelin.lib.common.util.LogUtil;

import net.welvofen.vkwaiv.gps.SingleShotLocationProvider;
import net.welvofen.vkwaiv.util.VkWaivPreference;

public class SingleShotLocationProviderWorker extends Worker {
    private static final String TAG = "vk_gps, SingleShotLocationProviderWorker, ";

    public SingleShotLocationProviderWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        LogUtil.info(TAG + ">>>>>>>>>>>>>>>>>>>>> SingleShotLocationProviderWorker, call <<<<<<<<<<<<<<<<<<<<<");
    }

    @NonNull
    @Override
    public Result doWork() {
        // Before M, permissions are granted at install, so this runtime check applies only from M
        // on; failing here also fails the chained upload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                LogUtil.error(TAG + "doWork, ACCESS_FINE_LOCATION 권한없음.");

                return Result.failure();
            }
        }

        // The latch counts down only after both coordinates are written, so success is reported
        // only once they are saved.
        CountDownLatch latch = new CountDownLatch(1);
        SingleShotLocationProvider.requestSingleUpdate(getApplicationContext(), new SingleShotLocationProvider.LocationCallback() {
            @Override
            public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                LogUtil.info(TAG + "onNewLocationAvailable, location: " + location.toString());

                VkWaivPreference.setLocationLatitude(SingleShotLocationProviderWorker.this.getApplicationContext(), location.getLatitude());
                VkWaivPreference.setLocationLongitude(SingleShotLocationProviderWorker.this.getApplicationContext(), location.getLongitude());

                latch.countDown();
            }
        });

        boolean rtn = false;

        LogUtil.info(TAG + "doWork, ------- CountDownLatch, begin -------");
            try {
                // 1000 * 20 gives a 20000 ms timeout; doWork runs on a WorkManager background
                // thread, so this wait does not block the UI.
                rtn = latch.await(1000 * 20, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                LogUtil.error(TAG + "doWork, InterruptedException", e);
            }

        LogUtil.info(TAG + "doWork, rtn: "+ rtn);
        LogUtil.info(TAG + "doWork, ------- CountDownLatch, end -------");

        LogUtil.info(TAG + "doWork, >>>>>>> 주소조회 작업 성공 <<<<<<<");

        // A timeout or an interrupt fails the work, so the chained upload does not send stale
        // coordinates as a new fix.
        return rtn ? Result.success() : Result.failure();
    }
}
