package net.welvofen.vkwaiv.ui.setting;

import static net.welvofen.vkwaiv.AppFlow.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.welvofen.vkwaiv.AppFlow;
import net.welvofen.vkwaiv.R;
import net.welvofen.vkwaiv.util.VkWaivPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A12: the settings screen a VisitKorea link without "getinfo" opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private static int color(TextView v) {
        return v.getCurrentTextColor();
    }

    @Test
    public void switchesAndAccessCodeAreSavedAndShown() {
        Intent intent = AppFlow.route(new Intent(Intent.ACTION_VIEW, Uri.parse("vkwaiv://setting")));
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        SettingActivity screen = controller.get();
        // The label colours for an enabled and a disabled setting.
        int on = ContextCompat.getColor(app(), R.color.color_setting_list_text);
        int off = ContextCompat.getColor(app(), R.color.color_setting_list_text_disabled);
        TextView make = screen.findViewById(R.id.tv_use_mobile_make_call);
        TextView receive = screen.findViewById(R.id.tv_use_mobile_receive_call);
        TextView answer = screen.findViewById(R.id.tv_answer_mobile_call_using_hotline_call);
        assertEquals("Ver 1.3.5", ((TextView) screen.findViewById(R.id.tv_version_info)).getText().toString());
        assertEquals(off, color(make));
        assertEquals(off, color(receive));

        // Turning on make-call lights only its own label.
        screen.findViewById(R.id.switch_use_mobile_make_call).performClick();
        assertTrue(VkWaivPreference.getUseMobileMakeCall(app()));
        assertEquals(on, color(make));
        assertEquals(off, color(receive));
        // Turning on receive-call lights both its label and the answer-with-hotline label.
        screen.findViewById(R.id.switch_use_mobile_receive_call).performClick();
        assertTrue(VkWaivPreference.getUseMobileReceiveCall(app()));
        assertEquals(on, color(receive));
        assertEquals(on, color(answer));
        screen.findViewById(R.id.switch_use_mobile_make_call).performClick();
        assertFalse(VkWaivPreference.getUseMobileMakeCall(app()));
        assertEquals(off, color(make));

        ((EditText) screen.findViewById(R.id.et_access_code)).setText(" 4321 ");
        // Pausing saves the code with its spaces trimmed: " 4321 " is stored as "4321".
        controller.pause();
        assertEquals("4321", VkWaivPreference.getAccessCode(app()));
        // A fresh screen reads the saved values back into its views.
        screen = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals("4321", ((EditText) screen.findViewById(R.id.et_access_code)).getText().toString());
        assertTrue(((Switch) screen.findViewById(R.id.switch_use_mobile_receive_call)).isChecked());
        assertEquals(on, color((TextView) screen.findViewById(R.id.tv_use_mobile_receive_call)));
    }
}
