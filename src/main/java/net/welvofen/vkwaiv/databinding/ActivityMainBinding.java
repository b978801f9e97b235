package net.welvofen.vkwaiv.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.welvofen.vkwaiv.R;

/**
 * Views of activity_main that have an id, looked up once from the root view.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
    public final Button btnSosCall;
    public final Button btn1330Call;
    public final ImageButton btnNotice;
    public final ImageButton btnChatOpen;
    public final LinearLayout layoutChatSub;
    public final Button btnPopupClose;
    public final Button btnChatOpenTtalk;
    public final Button btnChatOpenKakaotalk;
    public final Button btnChatOpenLine;
    public final Button btnChatOpenFacebook;

    protected ActivityMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        btnSosCall = root.findViewById(R.id.btn_sos_call);
        btn1330Call = root.findViewById(R.id.btn_1330_call);
        btnNotice = root.findViewById(R.id.btn_notice);
        btnChatOpen = root.findViewById(R.id.btn_chat_open);
        layoutChatSub = root.findViewById(R.id.layout_chat_sub);
        btnPopupClose = root.findViewById(R.id.btn_popup_close);
        btnChatOpenTtalk = root.findViewById(R.id.btn_chat_open_ttalk);
        btnChatOpenKakaotalk = root.findViewById(R.id.btn_chat_open_kakaotalk);
        btnChatOpenLine = root.findViewById(R.id.btn_chat_open_line);
        btnChatOpenFacebook = root.findViewById(R.id.btn_chat_open_facebook);
    }
}
