/*
 * A full-window loading indicator: the constructor applies the dialog theme, inflates the loading
 * layout and starts an animated image in it, so the dialog is ready to show right after
 * construction.
 */
package net.welvofen.vkwaiv.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.welvofen.vkwaiv.R;

public class LoadingProgressDialog extends Dialog {

    private static final String TAG = "LoadingProgressDialog";

    public LoadingProgressDialog(Context context) {
        super(context, R.style.NexutTheme_Dialog);
        construct(context);
    }

    private void construct(Context context) {
        setContentView(R.layout.dialog_loading_progress);

        final ImageView ivLoading = findViewById(R.id.iv_loading);
        // Glide decodes the raw resource into the image view, and the load is tied to the given
        // context's lifecycle.
        Glide.with(context).load(R.raw.loading_circle).into(ivLoading);
    }

    @Deprecated
    private void makeBlurBehind() {
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        // A dim amount of 0 removes the default darkening, so only the blur flag changes what
        // appears behind the window.
        lpWindow.dimAmount = 0.0f;
        getWindow().setAttributes(lpWindow);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }
}
