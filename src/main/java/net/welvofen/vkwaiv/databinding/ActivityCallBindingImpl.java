package net.welvofen.vkwaiv.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ActivityCallBindingImpl extends ActivityCallBinding {
    public ActivityCallBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
