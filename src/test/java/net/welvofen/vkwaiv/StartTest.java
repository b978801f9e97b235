/*
 * Starts the app from its launcher intent and checks that the root activity routes to the main
 * screen with type 1330. It then checks that the main screen's SOS button shows its label. These
 * are the same steps AppFlow.route runs, written out inline.
 */
package net.welvofen.vkwaiv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import net.welvofen.vkwaiv.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android would: the Application from the manifest, then its launcher activity,
 * which routes to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherRoutesToMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(VkRootActivity.class.getName(), launch.getComponent().getClassName());

        Robolectric.buildActivity(VkRootActivity.class, launch).setup();
        // Runs the main-thread work due within 100 ms, the same window AppFlow.route allows,
        // before looking for the activity the root started.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1330", next.getStringExtra("type"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Button sos = main.findViewById(R.id.btn_sos_call);
        Button call = main.findViewById(R.id.btn_1330_call);
        // Only prints the screen's name and button labels to the console; it asserts nothing.
        System.out.println("Main screen: " + app.getString(R.string.app_name) + " [" + sos.getText() + "] [" + call.getText() + "]");
        assertEquals("SOS", sos.getText().toString());
    }
}
