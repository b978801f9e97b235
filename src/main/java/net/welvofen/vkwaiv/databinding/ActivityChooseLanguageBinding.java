package net.welvofen.vkwaiv.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.welvofen.vkwaiv.R;

/**
 * Views of activity_choose_language that have an id, looked up once from the root view.
 */
public abstract class ActivityChooseLanguageBinding extends ViewDataBinding {
    public final ImageView ivBody;
    public final Button btnBack;
    public final Button btnNum1;
    public final Button btnNum2;
    public final Button btnNum3;
    public final Button btnNum4;
    public final Button btnNum5;
    public final Button btnNum6;
    public final Button btnNum7;
    public final Button btnNum8;
    public final LinearLayout layoutTop;
    public final Button btnSendLog;

    protected ActivityChooseLanguageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        ivBody = root.findViewById(R.id.iv_body);
        btnBack = root.findViewById(R.id.btn_back);
        btnNum1 = root.findViewById(R.id.btn_num_1);
        btnNum2 = root.findViewById(R.id.btn_num_2);
        btnNum3 = root.findViewById(R.id.btn_num_3);
        btnNum4 = root.findViewById(R.id.btn_num_4);
        btnNum5 = root.findViewById(R.id.btn_num_5);
        btnNum6 = root.findViewById(R.id.btn_num_6);
        btnNum7 = root.findViewById(R.id.btn_num_7);
        btnNum8 = root.findViewById(R.id.btn_num_8);
        layoutTop = root.findViewById(R.id.layout_top);
        btnSendLog = root.findViewById(R.id.btn_send_log);
    }
}
