/*
 * Keeps one reference per dialog kind for an activity: a loading spinner, a platform
 * ProgressDialog, a one-button confirm dialog and a two-button yes/no dialog. Each confirm and
 * yes/no show method first hides the loading and progress dialogs and dismisses the previous
 * dialog of its own kind. It then returns without showing if the activity is finishing; otherwise
 * it builds a new dialog, lays it out and shows it. The fields hold the latest instance so the
 * hide methods and isDialogShowing can reach it, and hideAllDialog also drops the confirm and
 * yes/no references.
 */
package net.welvofen.vkwaiv.ui.dialog.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.welvofen.vkwaiv.ui.dialog.LoadingProgressDialog;
import net.welvofen.vkwaiv.ui.dialog.OneButtonDialog;
import net.welvofen.vkwaiv.ui.dialog.TwoButtonDialog;

public class DialogManager {

    private Context mContext;
    private Activity mParentActivity;

    protected static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    protected static final int PROGRESS_DIALOG_ID = 1;
    private ProgressDialog mProgressDialog;

    private LoadingProgressDialog mLoadingDialog;
    private OneButtonDialog mConfirmDialog;
    private TwoButtonDialog mYesNoDialog;

    /**
     * The context must be an Activity, because the cast throws ClassCastException otherwise; its
     * isFinishing check guards every show method.
     */
    public DialogManager(Context context) {

        mParentActivity = (Activity) context;
        mContext = context;

        // 생성된 다이얼로그들을 초기화
        mConfirmDialog = null;
        mYesNoDialog = null;
    }

    /**
     * Only the confirm and yes/no dialogs count, so a visible loading or progress dialog still
     * yields false.
     */
    public boolean isDialogShowing() {
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            return true;
        }
        if (mYesNoDialog != null && mYesNoDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Ignored until showProgressDialog has created a dialog; the value becomes that dialog's
     * current progress.
     */
    public void setProgress(int value) {
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(value);
        }
    }

    public void hideAllDialog() { //모든 다이어로그를 숨긴다.
        // Any exception from a hide or dismiss is swallowed, so the steps after a throwing one are
        // skipped without notice.
        try {
            hideLoadingDialog();
            hideProgressDialog();
            if (mConfirmDialog != null) {
                if (mConfirmDialog.isShowing()) {
                    mConfirmDialog.dismiss();
                }
                // Dropping the reference makes isDialogShowing report false for this kind until
                // the next show; the loading and progress references are kept.
                mConfirmDialog = null;
            }
            if (mYesNoDialog != null) {
                if (mYesNoDialog.isShowing()) {
                    mYesNoDialog.dismiss();
                }
                mYesNoDialog = null;
            }
        } catch (Exception e) {
        }
    }

    public void showLoadingDialog() { //로딩 다이이얼로그를 보여준다.
        // The old instance is dismissed before the finishing check, so a stale spinner closes even
        // when no new one is shown.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        
        if (mParentActivity.isFinishing()) {
            return;
        }
        
        mLoadingDialog = new LoadingProgressDialog(mContext);

        // Neither the back key nor an outside tap can cancel it; only hideLoadingDialog,
        // hideAllDialog or a later show call closes it.
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
    }

    public void showProgressDialog(CharSequence text, int type) { //프로그레스 다이이얼로그 생성.
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(0);
            mProgressDialog.dismiss();
        }

        if (mParentActivity.isFinishing()) {
            return;
        }

        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(text);
        // type goes straight to setProgressStyle, so it should be a ProgressDialog style constant
        // such as STYLE_HORIZONTAL.
        mProgressDialog.setProgressStyle(type);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                // Progress is reset to 0 before dismissal, matching the reset in
                // showProgressDialog.
                mProgressDialog.setProgress(0);
                mProgressDialog.dismiss();
            }
        }
    }

    public void hideLoadingDialog() { //다이이얼로그를 해제시킨다.
        if (mLoadingDialog == null) {
            return;
        }

        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showConfirmDialog(CharSequence msg, CharSequence confirmMessage) {
        showConfirmDialog(msg, confirmMessage, null);
    }

    public void showConfirmDialog(CharSequence msg, CharSequence confirmMessage, DialogInterface.OnDismissListener listener) {
        // Loading and progress dialogs are closed first, so after this call the confirm dialog is
        // the only one this manager shows apart from any yes/no dialog.
        hideLoadingDialog();
        hideProgressDialog();
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
        }

        if (mParentActivity.isFinishing()) {
            return;
        }

        mConfirmDialog = new OneButtonDialog(mContext, confirmMessage, listener);
        // confirmLayout runs before show because it requests a window feature; passing only msg
        // leaves the title and detail as the layout defines them.
        mConfirmDialog.confirmLayout(null, msg, null);
        mConfirmDialog.show();
    }

    public void showConfirmDialog(CharSequence title, CharSequence detail, CharSequence confirmMessage, DialogInterface.OnDismissListener listener) {
        hideLoadingDialog();
        hideProgressDialog();
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
        }

        if (mParentActivity.isFinishing()) {
            return;
        }

        // Passing false disables the back key, so this title-and-detail dialog closes only through
        // its button, which runs listener.
        mConfirmDialog = new OneButtonDialog(mContext, confirmMessage, listener, false);
        mConfirmDialog.confirmLayout(title, null, detail);
        mConfirmDialog.show();
    }

    /**
     * Only delegates to the three-argument showConfirmDialog; listener runs when that dialog's
     * button or back key closes it.
     */
    public void showErrorDialogAndFinish(CharSequence msg, CharSequence confirmMessage, DialogInterface.OnDismissListener listener) {
        showConfirmDialog(msg, confirmMessage, listener);
    }

    public void showYesNoMsgDialog(CharSequence msg, DialogInterface.OnDismissListener yesListener, DialogInterface.OnDismissListener noListener) {
        hideLoadingDialog();
        hideProgressDialog();
        if (mYesNoDialog != null) {
            mYesNoDialog.dismiss();
        }

        if (mParentActivity.isFinishing()) {
            return;
        }

        // The button labels come from the platform's yes and no strings in the current locale.
        mYesNoDialog = new TwoButtonDialog(mContext, yesListener, mContext.getResources().getString(android.R.string.yes),
                noListener, mContext.getResources().getString(android.R.string.no));
        mYesNoDialog.yesnoLayout(null, msg, null);
        mYesNoDialog.show();
    }

    public void showYesNoMsgDialog(CharSequence title, CharSequence detail, DialogInterface.OnDismissListener yesListener, DialogInterface.OnDismissListener noListener) {
        hideLoadingDialog();
        hideProgressDialog();
        if (mYesNoDialog != null) {
            mYesNoDialog.dismiss();
        }

        if (mParentActivity.isFinishing()) {
            return;
        }

        mYesNoDialog = new TwoButtonDialog(mContext, yesListener, mContext.getResources().getString(android.R.string.yes),
                noListener, mContext.getResources().getString(android.R.string.no));
        mYesNoDialog.yesnoLayout(title, null, detail);
        mYesNoDialog.show();
    }

    public void showYesNoMsgDialog(CharSequence msg, DialogInterface.OnDismissListener yesListener) {
        hideLoadingDialog();
        hideProgressDialog();
        if (mYesNoDialog != null) {
            mYesNoDialog.dismiss();
        }

        if (mParentActivity.isFinishing()) {
            return;
        }

        // The four-argument constructor leaves the no listener null, so the no button and the back
        // key simply close the dialog.
        mYesNoDialog = new TwoButtonDialog(mContext, yesListener, mContext.getResources().getString(android.R.string.yes),
                mContext.getResources().getString(android.R.string.no));
        mYesNoDialog.yesnoLayout(null, msg, null);
        mYesNoDialog.show();
    }

    public void showYesNoMsgDialog(CharSequence msg, DialogInterface.OnDismissListener yesListener, CharSequence yesButton, DialogInterface.OnDismissListener noListener,
                                   CharSequence noButton) {
        hideLoadingDialog();
        hideProgressDialog();
        if (mYesNoDialog != null) {
            mYesNoDialog.dismiss();
        }

        if (mParentActivity.isFinishing()) {
            return;
        }

        mYesNoDialog = new TwoButtonDialog(mContext, yesListener, yesButton, noListener, noButton);
        mYesNoDialog.yesnoLayout(null, msg, null);
        mYesNoDialog.show();
    }

    public void showYesNoMsgDialog(CharSequence msg, DialogInterface.OnDismissListener yesListener, CharSequence yesButton, DialogInterface.OnDismissListener noListener,
                                   CharSequence noButton, int messageGravity) {
        hideLoadingDialog();
        hideProgressDialog();
        if (mYesNoDialog != null) {
            mYesNoDialog.dismiss();
        }

        if (mParentActivity.isFinishing()) {
            return;
        }

        // messageGravity is applied only to msg; the five-argument form uses Gravity.LEFT.
        mYesNoDialog = new TwoButtonDialog(mContext, yesListener, yesButton, noListener, noButton, messageGravity);
        mYesNoDialog.yesnoLayout(null, msg, null);
        mYesNoDialog.show();
    }
    
    public void showYesNoMsgDialog(CharSequence title, CharSequence msg, DialogInterface.OnDismissListener yesListener, CharSequence yesButton, DialogInterface.OnDismissListener noListener,
            CharSequence noButton) {
        hideLoadingDialog();
        hideProgressDialog();
        if (mYesNoDialog != null) {
            mYesNoDialog.dismiss();
        }

        if (mParentActivity.isFinishing()) {
            return;
        }

        mYesNoDialog = new TwoButtonDialog(mContext, yesListener, yesButton, noListener, noButton);
        // Both the title and the message are shown here, unlike the other variants, which show
        // either a message or a title with a detail.
        mYesNoDialog.yesnoLayout(title, msg, null);
        mYesNoDialog.show();
    }
    
    public void showYesNoMsgDialog(CharSequence msg, DialogInterface.OnDismissListener yesListener, CharSequence yes, DialogInterface.OnDismissListener noListener,
            CharSequence no, boolean iskey) {
        hideLoadingDialog();
        hideProgressDialog();
        if (mYesNoDialog != null) {
            mYesNoDialog.dismiss();
        }
        
        if (mParentActivity.isFinishing()) {
            return;
        }
        
        // When iskey is true, back closes the dialog without noListener; when it is false, back
        // runs noListener like the no button.
        mYesNoDialog = new TwoButtonDialog(mContext, yesListener, yes, noListener, no, iskey);
        mYesNoDialog.yesnoLayout(null, msg, null);
        mYesNoDialog.show();
    }
}
