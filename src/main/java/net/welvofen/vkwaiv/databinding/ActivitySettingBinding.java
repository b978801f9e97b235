package net.welvofen.vkwaiv.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.welvofen.vkwaiv.R;

/**
 * Views of activity_setting that have an id, looked up once from the root view.
 */
public abstract class ActivitySettingBinding extends ViewDataBinding {
    public final Switch switchUseMobileMakeCall;
    public final Switch switchUseMobileReceiveCall;
    public final Button btnBack;
    public final TextView tvVersionInfo;
    public final EditText etAccessCode;
    public final TextView tvUseMobileMakeCall;
    public final TextView tvUseMobileReceiveCall;
    public final TextView tvAnswerMobileCallUsingHotlineCall;

    protected ActivitySettingBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        switchUseMobileMakeCall = root.findViewById(R.id.switch_use_mobile_make_call);
        switchUseMobileReceiveCall = root.findViewById(R.id.switch_use_mobile_receive_call);
        btnBack = root.findViewById(R.id.btn_back);
        tvVersionInfo = root.findViewById(R.id.tv_version_info);
        etAccessCode = root.findViewById(R.id.et_access_code);
        tvUseMobileMakeCall = root.findViewById(R.id.tv_use_mobile_make_call);
        tvUseMobileReceiveCall = root.findViewById(R.id.tv_use_mobile_receive_call);
        tvAnswerMobileCallUsingHotlineCall = root.findViewById(R.id.tv_answer_mobile_call_using_hotline_call);
    }
}
