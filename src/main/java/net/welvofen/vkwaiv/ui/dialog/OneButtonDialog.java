/*
 * A message dialog with a single confirm button whose label comes from the constructor. Callers
 * build it, call confirmLayout to style the window and fill the title, message and detail views,
 * and then show it. The dismiss listener is attached only when the button or, if allowed, the back
 * key closes the dialog, so a dismiss from anywhere else does not run it.
 */
package net.welvofen.vkwaiv.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.welvofen.vkwaiv.R;

public class OneButtonDialog extends Dialog {

    private OnDismissListener mConfirmListener = null;

    private CharSequence mConfirmLabel;
    /**
     * True lets the back key close the dialog; false makes onKeyDown swallow every key.
     */
    private boolean mIsBackKey = true;

    public OneButtonDialog(final Context context, CharSequence message) {
        super(context);

        mConfirmLabel = message;
    }

    public OneButtonDialog(final Context context, CharSequence text, OnDismissListener confirmListener) {
        super(context);

        mConfirmListener = confirmListener;
        mConfirmLabel = text;
    }

    public OneButtonDialog(final Context context, CharSequence text, OnDismissListener confirmListener, boolean isBackkey) {
        super(context);

        mConfirmListener = confirmListener;
        mConfirmLabel = text;
        mIsBackKey = isBackkey;
    }

    /**
     * Must run before show, because requestWindowFeature has to precede setContentView or Android
     * throws. A null argument leaves its text view as the layout defines it; for example, (null,
     * msg, null) sets only the message.
     */
    public void confirmLayout(CharSequence title, CharSequence message, CharSequence detail) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setDimAmount(0.7f);

        setContentView(R.layout.dialog_confirm_msg);
        
        Button ok = findViewById(R.id.ok);
        ok.setText(mConfirmLabel);
        ok.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (mConfirmListener != null) {
                    // The listener is attached just before dismiss, so the callback runs for this
                    // close only.
                    setOnDismissListener(mConfirmListener);
                }
                dismiss();
            }
        });

        if (title != null) {
            TextView titleText = findViewById(R.id.dialog_title_message);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        
        if (message != null) {
            TextView msgText = findViewById(R.id.dialog_message);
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

        // With the back key enabled, super still receives the key after dismiss, so the base
        // Dialog's own key handling also runs.
        if (mIsBackKey) {

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mConfirmListener != null) {
                    setOnDismissListener(mConfirmListener);
                }
                dismiss();
            }
            return super.onKeyDown(keyCode, event);
        } else {
            // 백 키를 포함한 모든 키 입력 무시
            return true;
        }
    }
}
