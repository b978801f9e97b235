/*
 * Edits two call-related switch settings and an access code, and shows app version info. Each
 * switch writes its preference the moment it changes and recolors its labels to match. The access
 * code is written only when the screen pauses. onCreate attaches the listeners first and then
 * loads the saved values into the views, so the initial load can trigger those listeners.
 */
package net.welvofen.vkwaiv.ui.setting;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import kr.co.jalrelin.lib.common.util.LogUtil;

import net.welvofen.vkwaiv.R;
import net.welvofen.vkwaiv.VkWaivApplication;
import net.welvofen.vkwaiv.databinding.ActivitySettingBinding;
import net.welvofen.vkwaiv.util.VkWaivPreference;

public class SettingActivity extends Activity {

    private static final String TAG = "SettingActivity, ";

    private ActivitySettingBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.lifeCycle(TAG + "onCreate");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting);

        // Writes through at once; the switches have no separate save step.
        binding.switchUseMobileMakeCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                VkWaivPreference.setUseMobileMakeCall(getActivity(), isChecked);
                setViewColorUseMobileMakeCall(isChecked);
            }
        });

        // Both the receive-call label and the answer-via-hotline-call label follow this one
        // switch.
        binding.switchUseMobileReceiveCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                VkWaivPreference.setUseMobileReceiveCall(getActivity(), isChecked);
                setViewColorUseMobileReceiveCall(isChecked);
            }
        });

        // Finishes without a custom transition. onPause still runs, so the access code is saved on
        // this path too.
        binding.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        boolean isUseMobileMakeCall = VkWaivPreference.getUseMobileMakeCall(getActivity());
        boolean isUseMobileReceiveCall = VkWaivPreference.getUseMobileReceiveCall(getActivity());

        LogUtil.info(TAG + "onCreate, isUseMobileMakeCall: " + isUseMobileMakeCall + ", isUseMobileReceiveCall: " + isUseMobileReceiveCall);

        // The listeners are already attached, so a saved value that differs from the switch's
        // current state fires them and writes the same value back to preferences.
        binding.switchUseMobileMakeCall.setChecked(isUseMobileMakeCall);
        binding.switchUseMobileReceiveCall.setChecked(isUseMobileReceiveCall);

        // Needed because setChecked doesn't fire the listener when the state is unchanged, which
        // would leave the labels in their layout colors.
        setViewColorUseMobileMakeCall(isUseMobileMakeCall);
        setViewColorUseMobileReceiveCall(isUseMobileReceiveCall);

        binding.tvVersionInfo.setText(VkWaivApplication.getVkWaivInfo(getActivity()));

        String accessCode = VkWaivPreference.getAccessCode(getActivity());

        binding.etAccessCode.setText(accessCode);
    }

    /**
     * Uses the normal list text color when the setting is on and the disabled color when it is
     * off.
     */
    private void setViewColorUseMobileMakeCall(boolean isUseMobileMakeCall) {
        if (isUseMobileMakeCall) {
            binding.tvUseMobileMakeCall.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_setting_list_text));
        } else {
            binding.tvUseMobileMakeCall.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_setting_list_text_disabled));
        }
    }

    private void setViewColorUseMobileReceiveCall(boolean isUseMobileReceiveCall) {
        if (isUseMobileReceiveCall) {
            binding.tvUseMobileReceiveCall.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_setting_list_text));
            binding.tvAnswerMobileCallUsingHotlineCall.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_setting_list_text));
        } else {
            binding.tvUseMobileReceiveCall.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_setting_list_text_disabled));
            binding.tvAnswerMobileCallUsingHotlineCall.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_setting_list_text_disabled));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.lifeCycle(TAG + "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.lifeCycle(TAG + "onPause");

        // Saved on every pause, so leaving the screen by any route keeps the field's value.
        // Non-empty text is trimmed, so "  abc " is stored as "abc". An empty field stores the
        // empty string, replacing any earlier code. A field of only spaces passes the isEmpty
        // check and trims to empty.
        String accessCode = binding.etAccessCode.getText().toString();

        if (!TextUtils.isEmpty(accessCode)) {
            accessCode = accessCode.trim();
        }

        LogUtil.info(TAG + "onPause, AccessCode 저장.");
        VkWaivPreference.setAccessCode(getActivity(), accessCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.lifeCycle(TAG + "onDestroy");
    }

    /**
     * Supplies this activity as the Context for preference, color and version-info calls.
     */
    protected Activity getActivity() {
        return SettingActivity.this;
    }
}
