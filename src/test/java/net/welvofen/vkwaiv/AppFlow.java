package net.welvofen.vkwaiv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import com.sun.net.httpserver.HttpServer;

import kr.co.jalrelin.lib.permission.NexusPermissionCheckActivity;

import net.welvofen.vkwaiv.gps.setting.MapActivity;
import net.welvofen.vkwaiv.ui.dialog.LoadingProgressDialog;
import net.welvofen.vkwaiv.ui.main.MainActivity;
import net.welvofen.vkwaiv.ui.permission.PermissionActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Drives the app from its own start: launcher routing, the permission gate, the store page. */
public final class AppFlow {
    static {
        // One store page per JVM; it serves the version in "test.store.version" (404 when unset).
        if (System.getProperty("test.store.url") == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", x -> {
                    String v = System.getProperty("test.store.version", "");
                    StringBuilder page = new StringBuilder("<html><body>");
                    for (String cell : new String[]{"2021-09-15", "10M", "1,000+", v}) {
                        page.append("<div><span class=\"htlgb\"><div><span class=\"htlgb\">").append(cell).append("</span></div></span></div>");
                    }
                    byte[] body = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
                    x.sendResponseHeaders(v.isEmpty() ? 404 : 200, body.length);
                    x.getResponseBody().write(body);
                    x.close();
                });
                server.start();
                System.setProperty("test.store.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/details?id=");
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("vkwaiv.market.url", System.getProperty("test.store.url"));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Starts the launcher activity with the given intent and returns the screen it routes to. */
    public static Intent route(Intent launch) {
        Robolectric.buildActivity(VkRootActivity.class, launch).setup();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Routes the launch to the main screen, answers its permission gate and waits for its startup checks,
     * the store page showing storeVersion (null: unreachable).
     */
    public static MainActivity main(Intent launch, boolean grant, String storeVersion) throws Exception {
        System.setProperty("test.store.version", storeVersion == null ? "" : storeVersion);
        startWorkManager();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, route(launch)).setup().get();
        gate(main, grant);
        for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() instanceof LoadingProgressDialog
                && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        return main;
    }

    /**
     * Android starts WorkManager from the manifest's androidx.startup provider for each process; here each
     * test has its own Application, while WorkManager and androidx.startup keep theirs in statics.
     */
    public static void startWorkManager() throws Exception {
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        WorkManagerImpl.setDelegate(null);
        Trackers.setInstance(null);
        // Android names the default process after the package; Robolectric leaves it unset, and WorkManager
        // runs work only in the default process.
        app().getApplicationInfo().processName = app().getPackageName();
        WorkManager.initialize(app(), new Configuration.Builder().build());
    }

    /** Runs the permission gate of act as the system would, the user granting or denying all. */
    private static void gate(Activity act, boolean grant) {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent permReq = forResult(act, PermissionActivity.class);
        Activity perm = Robolectric.buildActivity(PermissionActivity.class, permReq).setup().get();
        Intent checkReq = forResult(perm, NexusPermissionCheckActivity.class);
        Activity check = Robolectric.buildActivity(NexusPermissionCheckActivity.class, checkReq).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(check).getLastRequestedPermission();
        if (asked != null) {
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) shadowOf(app()).grantPermissions(asked.requestedPermissions);
            check.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }
        reply(check, checkReq, perm);
        Intent mapReq = forResult(perm, MapActivity.class);
        if (mapReq != null) reply(Robolectric.buildActivity(MapActivity.class, mapReq).setup().get(), mapReq, perm);
        reply(perm, permReq, act);
    }

    private static void reply(Activity from, Intent request, Activity to) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The last activity of the given class started for a result. */
    private static Intent forResult(Activity act, Class<?> cls) {
        Intent found = null;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(act).getNextStartedActivityForResult()) != null; ) {
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(cls.getName())) found = r.intent;
        }
        return found;
    }

    /** Drains the started activities and returns the last one of that class name or action (null if none). */
    public static Intent started(String classOrAction) {
        Intent last = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (classOrAction.equals(i.getAction()) || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName())) last = i;
        }
        return last;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    public static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }
}
