package net.welvofen.vkwaiv.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.welvofen.vkwaiv.R;

/**
 * Views of activity_call that have an id, looked up once from the root view.
 */
public abstract class ActivityCallBinding extends ViewDataBinding {
    public final Button btnHangup;
    public final ImageButton btnMute;
    public final ImageButton btnSpeaker;
    public final ImageView ivDialing;
    public final TextView tvCallTime;

    protected ActivityCallBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        btnHangup = root.findViewById(R.id.btn_hangup);
        btnMute = root.findViewById(R.id.btn_mute);
        btnSpeaker = root.findViewById(R.id.btn_speaker);
        ivDialing = root.findViewById(R.id.iv_dialing);
        tvCallTime = root.findViewById(R.id.tv_call_time);
    }
}
