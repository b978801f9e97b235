package net.welvofen.vkwaiv.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilTest {

    @Test
    public void notRepeatBlocksWithinLimitFromLastAcceptedCall() throws Exception {
        NotRepeatUtil throttle = new NotRepeatUtil(1000F);
        assertFalse(throttle.isRepeat());
        Thread.sleep(600);
        assertTrue(throttle.isRepeat());
        Thread.sleep(500);
        assertFalse(throttle.isRepeat());
    }

    @Test
    public void nucTimerSwallowsRescheduleAndScheduleAfterCancel() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ran.countDown();
            }
        };
        NUCTimer timer = new NUCTimer();
        timer.schedule(task, 0, 1000);
        timer.schedule(task, 0, 1000);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        timer.cancel();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0);
    }

    @Test
    public void activityTaskReportsBackgroundUnlessForegroundProcess() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
        assertFalse(ActivityTaskUtil.isAppIsInBackground(app));
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
        assertTrue(ActivityTaskUtil.isAppIsInBackground(app));
        assertTrue(ActivityTaskUtil.isAppIsInBackground(null));
    }
}
