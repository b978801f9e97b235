/*
 * Checks the location upload that the main screen requests. A local HttpServer listens on the host
 * and port from JAIRO_SERVER_IP and queues each request to /push/vk/location as "method body".
 * Setup stores a push key and reports a connected, validated network so the work's network
 * constraint is met. One test feeds GPS fixes to a started main screen until a POST arrives. The
 * other two run the "searchAddress" and "sendAddress" work directly and expect failure with no
 * upload.
 */
package net.welvofen.vkwaiv.work;

import static net.welvofen.vkwaiv.AppFlow.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.sun.net.httpserver.HttpServer;

import net.welvofen.vkwaiv.AppFlow;
import net.welvofen.vkwaiv.VkWaivConst;
import net.welvofen.vkwaiv.util.VkWaivPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A5: the main screen's location upload: one fix, stored, then sent with the push key. */
@RunWith(RobolectricTestRunner.class)
public class LocationUploadTest {
    private final BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Expects JAIRO_SERVER_IP in "host:port" form.
        String[] hostPort = VkWaivConst.JAIRO_SERVER_IP.split(":");
        server = HttpServer.create(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 0);
        server.createContext("/push/vk/location", x -> {
            // The "\\A" delimiter makes Scanner read the whole body as one token.
            uploads.add(x.getRequestMethod() + " " + new Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            byte[] body = "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent before the body is written.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        VkWaivPreference.setPushKey(app(), "key1");
        // A connected, validated network: the work's network constraint.
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to the active network, where the constraint check looks
        // for them.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void mainScreenSendsOneFixWithPushKey() throws Exception {
        ShadowLocationManager locations = shadowOf(app().getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Reporting the installed version as the store version keeps an update dialog from
        // blocking start-up.
        String installed = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        AppFlow.main(AppFlow.launcher(), true, installed);

        String upload = null;
        // Repeats a fresh fix until an upload arrives, for at most 1000 tries. Each try idles the
        // main looper so location callbacks run, then waits up to 20 ms for a request.
        for (int i = 0; i < 1000 && upload == null; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(37.5665);
            fix.setLongitude(126.978);
            fix.setTime(System.currentTimeMillis());
            locations.simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            upload = uploads.poll(20, TimeUnit.MILLISECONDS);
        }
        // The body is form-encoded: the push key, then the fix's coordinates.
        assertEquals("POST token_id=key1&latitude=37.5665&longitude=126.978", upload);
        // The fix is also kept in preferences.
        assertEquals(37.5665, VkWaivPreference.getLocationLatitude(app()), 0);
    }

    @Test
    public void noLocationPermissionSendsNothing() throws Exception {
        // No location permission is granted, so searching fails and the send step fails after it.
        WorkManager workManager = upload(300);
        assertEquals(WorkInfo.State.FAILED, state(workManager, "searchAddress"));
        assertEquals(WorkInfo.State.FAILED, state(workManager, "sendAddress"));
        assertTrue(uploads.isEmpty());
    }

    /** Location allowed but off, so no fix comes within the worker's 20 s: nothing is sent as a fix. */
    @Test
    public void noFixSendsNothing() throws Exception {
        // Permission is granted but location is off. 3000 tries of about 10 ms give about 30 s,
        // longer than the worker's 20 s wait.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app().getSystemService(LocationManager.class)).setLocationEnabled(false);
        WorkManager workManager = upload(3000);
        assertEquals(WorkInfo.State.FAILED, state(workManager, "searchAddress"));
        assertTrue(uploads.isEmpty());
    }

    /** Requests the upload and waits up to tries x 10 ms for its last step to finish. */
    private static WorkManager upload(int tries) throws Exception {
        // The work manager must be set up before the upload is requested.
        AppFlow.startWorkManager();
        BackgroundRequest.uploadUserLocationInfo("test");
        WorkManager workManager = WorkManager.getInstance(app());
        // Stops as soon as the last step is finished in any way: succeeded, failed or cancelled.
        for (int i = 0; i < tries && !state(workManager, "sendAddress").isFinished(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return workManager;
    }

    private static WorkInfo.State state(WorkManager workManager, String tag) throws Exception {
        // Reads the first WorkInfo for the tag; the lookup throws if no work has that tag.
        return workManager.getWorkInfosByTag(tag).get().get(0).getState();
    }
}
