/*
 * Tests the GPS check screen that the permission screen starts. With GPS on or its provider
 * missing, the screen finishes at once with RESULT_OK. With GPS off it asks Play services, logs
 * the connection failure and stays open. It returns RESULT_OK and finishes once a REQUEST_LOCATION
 * result arrives.
 */
package net.welvofen.vkwaiv.gps.setting;

import static net.welvofen.vkwaiv.AppFlow.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import net.welvofen.vkwaiv.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A3: the GPS check the permission screen starts for the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * Each test controls the GPS provider through this manager's shadow.
     */
    private final LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);

    private static MapActivity open() {
        return Robolectric.buildActivity(MapActivity.class, new Intent(app(), MapActivity.class)).setup().get();
    }

    @Test
    public void gpsOnOrAbsentIsOkAtOnce() {
        // The first open uses the GPS provider as Robolectric sets it up; the second, after the
        // provider is removed, must also finish with RESULT_OK.
        MapActivity map = open();
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        shadowOf(lm).removeProvider(LocationManager.GPS_PROVIDER);
        map = open();
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
    }

    @Test
    public void gpsOffAsksPlayServicesThenTakesTheAnswer() throws InterruptedException {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapActivity map = open();
        // No Play services here: the real client reports its connection failure (from its own thread) and the screen waits.
        boolean failed = false;
        // The failure is reported from another thread, so the loop waits in real time: up to 500
        // rounds of 10 ms of looper time plus a 10 ms sleep, about 10 s at most.
        for (int i = 0; i < 500 && !failed; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            failed = ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).contains("MapActivity, Location error"));
            if (!failed) Thread.sleep(10);
        }
        assertTrue(failed);
        // After the failure the screen stays open, waiting for a result.
        assertFalse(map.isFinishing());

        // The result code is set at once, but the finish happens only after main-thread work has
        // run.
        map.onActivityResult(MapActivity.REQUEST_LOCATION, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(map.isFinishing());
    }
}
