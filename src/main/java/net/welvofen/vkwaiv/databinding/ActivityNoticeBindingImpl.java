package net.welvofen.vkwaiv.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ActivityNoticeBindingImpl extends ActivityNoticeBinding {
    public ActivityNoticeBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
