/*
 * Builds and shows three kinds of Android dialog: an indeterminate spinner, a borderless loading
 * dialog holding a large progress bar, and a horizontal progress dialog with a cancel button. Each
 * one is built only when the context is an Activity, and otherwise null is returned. If show
 * throws, the exception is swallowed and null is also returned, so callers must check for null.
 * The public shortcuts fix cancelable to false, and dismissDialog accepts null and swallows
 * dismissal errors.
 */
package app.download;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.taltario.activitycloud.R;

public abstract class DialogHelper {
    // Spinner
    private static ProgressDialog createSpinner(Context objContext, String objMessage, boolean isCancelable) {
        ProgressDialog spinner = null;
        // For any context that is not an Activity, nothing is shown and null comes back.
        if ((objContext instanceof Activity)) {
            spinner = new ProgressDialog(objContext);
            if (objMessage != null) spinner.setMessage(objMessage);
            spinner.setIndeterminate(true);
            spinner.setCancelable(isCancelable);
            spinner.setCanceledOnTouchOutside(isCancelable);
            // Any exception from show is caught and reported to the caller only as a null result.
            try {
                spinner.show();
            } catch (Exception e) {
                spinner = null;
            }
        }
        return (spinner);
    }

    // Loading
    private static Dialog createLoadingDialog(Context objContext, boolean isCancelable) {
        Dialog objDialog = null;
        if ((objContext instanceof Activity)) {
            // This anonymous subclass swallows exceptions from dismiss, so callers can close the
            // dialog without guarding the call.
            objDialog = new Dialog(objContext) {
                @Override
                public void dismiss() {
                    try {
                        super.dismiss();
                    } catch (Exception ignore) {
                    }
                }
            };
            Window dialogWindow = objDialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            // With a transparent background and no dimming, only the progress bar shows over the
            // activity.
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Android needs requestFeature before any content is added, so this call must stay
            // ahead of setContentView, or it throws.
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The large-style bar is the whole content view, sized to wrap its content.
            ProgressBar objProgressBar = new ProgressBar(objContext, null, android.R.attr.progressBarStyleLarge);
            objProgressBar.setIndeterminate(true);
            objDialog.setContentView(objProgressBar, layoutParams);
            objDialog.setCancelable(isCancelable);
            objDialog.setCanceledOnTouchOutside(isCancelable);
            try {
                objDialog.show();
            } catch (Exception e) {
                objDialog = null;
            }
        }
        return (objDialog);
    }

    // Progress
    public static ProgressDialog showProgressDialog(Context objContext, String objTitle, String objMessage, boolean isCancelable, DialogInterface.OnCancelListener objCancelListener) {
        ProgressDialog objDialog = null;
        if ((objContext instanceof Activity)) {
            objDialog = new ProgressDialog(objContext);
            if (objTitle != null) objDialog.setTitle(objTitle);
            if (objMessage != null) objDialog.setMessage(objMessage);
            // The horizontal style is determinate, so the caller sets the progress values on the
            // returned dialog.
            objDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            objDialog.setIndeterminate(false);
            objDialog.setCancelable(isCancelable);
            objDialog.setCanceledOnTouchOutside(isCancelable);
            // The button calls cancel rather than dismiss, so the cancel listener set below also
            // runs when it is pressed.
            objDialog.setButton(DialogInterface.BUTTON_NEGATIVE, objContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg, int which) {
                    arg.cancel();
                }
            });
            objDialog.setOnCancelListener(objCancelListener);
            try {
                objDialog.show();
            } catch (Exception e) {
                objDialog = null;
            }
        }
        return (objDialog);
    }

    // Dismiss
    public static void dismissDialog(ProgressDialog objDialog) {
        // A null dialog is ignored, and errors from dismiss are swallowed.
        if (objDialog != null) {
            try {
                objDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Neither the back key nor an outside touch closes this dialog. It is a plain Dialog, not a
     * ProgressDialog, so dismissDialog cannot take it, and the caller must call dismiss on it
     * directly.
     */
    public static Dialog showLoading(Context objContext) {
        return createLoadingDialog(objContext, false);
    }

    /**
     * This spinner is non-cancelable, and a null message leaves it without text.
     */
    public static ProgressDialog showSpinner(Context objContext, String objMessage) {
        return createSpinner(objContext, objMessage, false);
    }

}
