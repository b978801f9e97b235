/*
 * A question dialog with a yes and a no button, whose labels and per-button dismiss listeners come
 * from the constructors. After construction a caller runs yesnoLayout, which styles the window,
 * inflates the layout, wires both buttons and fills the title, message and detail, and then calls
 * show. Each button attaches its listener just before dismissing, so the chosen listener runs once
 * and a close from anywhere else runs none.
 */
package net.welvofen.vkwaiv.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.welvofen.vkwaiv.R;

public class TwoButtonDialog extends Dialog {

    private OnDismissListener mYesListener = null;
    private OnDismissListener mNoListener = null;

    /**
     * False, the default, makes the back key act like the no button; true makes it close the
     * dialog without the no listener.
     */
    private boolean mIsBackKey = false;
    private CharSequence mYesLabel = null;
    private CharSequence mNoLabel = null;
    /**
     * Applied only to the message view, not to the title or detail; for example, Gravity.CENTER
     * centers the message lines.
     */
    private int mMessageGravity = Gravity.LEFT;

    public TwoButtonDialog(final Context context, OnDismissListener yesListener, CharSequence yeslabel,
                           OnDismissListener noListener, CharSequence nolabel) {
        super(context);

        mYesListener = yesListener;
        mNoListener = noListener;
        mYesLabel = yeslabel;
        mNoLabel = nolabel;
    }

    public TwoButtonDialog(final Context context, OnDismissListener yesListener, CharSequence yeslabel,
                           OnDismissListener noListener, CharSequence nolabel, int messageGravity) {
        super(context);

        mYesListener = yesListener;
        mNoListener = noListener;
        mYesLabel = yeslabel;
        mNoLabel = nolabel;
        mMessageGravity = messageGravity;
    }

    public TwoButtonDialog(final Context context, OnDismissListener yesListener, CharSequence yeslabel,
                           OnDismissListener noListener, CharSequence nolabel, boolean iskey) {
        super(context);

        mYesListener = yesListener;
        mNoListener = noListener;
        mYesLabel = yeslabel;
        mNoLabel = nolabel;
        mIsBackKey = iskey;
    }

    /**
     * Leaves mNoListener null, so the no button and the back key only close the dialog and run no
     * callback.
     */
    public TwoButtonDialog(final Context context, OnDismissListener yesListener, CharSequence yeslabel,
                           CharSequence nolabel) {
        super(context);

        mYesListener = yesListener;
        mYesLabel = yeslabel;
        mNoLabel = nolabel;
    }

    public void yesnoLayout(CharSequence title, CharSequence message, CharSequence detail) {
        // Has to come before setContentView or Android throws, so call this once before show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setDimAmount(0.7f);

        setContentView(R.layout.dialog_yesno_msg);
        Button yesButton = findViewById(R.id.yes);
        yesButton.setText(mYesLabel);
        yesButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Set even when mYesListener is null, which clears any listener left from an
                // earlier close.
                setOnDismissListener(mYesListener);
                dismiss();
            }
        });

        Button no = findViewById(R.id.no);
        no.setText(mNoLabel);
        no.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (mNoListener != null) {
                    setOnDismissListener(mNoListener);
                }
                dismiss();
            }
        });
        
        // Parts passed as null keep the visibility the layout defines; DialogManager passes either
        // a message or a title with a detail.
        if (title != null) {
            TextView titleText = findViewById(R.id.dialog_title_message);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        if (message != null) {
            TextView msgText = findViewById(R.id.dialog_message);
            msgText.setGravity(mMessageGravity);
            msgText.setVisibility(View.VISIBLE);
            msgText.setText(message);
        }
        if (detail != null) {
            TextView detailText = findViewById(R.id.dialog_expatiation_message);
            detailText.setVisibility(View.VISIBLE);
            detailText.setText(detail);
        }
        
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: with mIsBackKey false and a no listener set, back runs that listener as if no
        // were tapped; with mIsBackKey true it only dismisses. In both cases super then handles
        // the key too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mNoListener != null && !mIsBackKey) {
                setOnDismissListener(mNoListener);
            }
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }
}
