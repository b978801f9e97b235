package net.welvofen.vkwaiv.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ActivityChooseLanguageBindingImpl extends ActivityChooseLanguageBinding {
    public ActivityChooseLanguageBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
