package net.welvofen.vkwaiv.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * activity_root has no views with an id.
 */
public class ActivityRootBindingImpl extends ViewDataBinding {
    public ActivityRootBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
