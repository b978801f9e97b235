package net.welvofen.vkwaiv.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.welvofen.vkwaiv.R;

/**
 * Views of activity_notice that have an id, looked up once from the root view.
 */
public abstract class ActivityNoticeBinding extends ViewDataBinding {
    public final Button btnBack;
    public final WebView wvNotice;

    protected ActivityNoticeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        btnBack = root.findViewById(R.id.btn_back);
        wvNotice = root.findViewById(R.id.wv_notice);
    }
}
