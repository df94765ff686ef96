/*
 * Shows modal loading indicators over an Activity: a ProgressDialog with an optional message and
 * tinted spinner, or a bare transparent Dialog holding only a large spinner. Both factories return
 * null when the context is not an Activity or showing fails, so callers must check for null before
 * use. Both dialog types swallow exceptions from dismiss.
 */
package app.auth2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.taltario.activitycloud.R;

import androidx.core.content.ContextCompat;

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Only an Activity context can host the dialog window; any other context returns null without
     * creating anything.
     */
    private static LoadingDialog show(Context context, String message, boolean cancelable) {
        LoadingDialog dialog = null;
        if (context instanceof Activity) {
            dialog = new LoadingDialog(context);
            if (message != null)
                dialog.setMessage(message);
            dialog.setIndeterminate(true);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            try {
                dialog.show();
                // The progress view exists only after show has built the dialog layout, so tinting
                // must come after show.
                ProgressBar progress = dialog.findViewById(android.R.id.progress);
                if (progress != null)
                    progress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                // On any failure the dialog is dismissed if it got on screen, and null is returned
                // so no half-shown dialog reaches the caller.
                if (dialog.isShowing())
                    dialog.dismiss();
                dialog = null;
            }
        }
        return dialog;
    }

    /**
     * The cancelable flag controls both back-press and outside-touch cancelling together.
     */
    private static Dialog createDialog(Context context, boolean cancelable) {
        Dialog dialog = null;
        if (context instanceof Activity) {
            dialog = new Dialog(context) {
                @Override
                public void dismiss() {
                    try {
                        super.dismiss();
                    } catch (Exception e) {
                    }
                }
            };
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // requestFeature must run before setContentView, otherwise Android throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
            progress.setIndeterminate(true);
            dialog.setContentView(progress, layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            progress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            try {
                dialog.show();
            } catch (Exception e) {
                // A dialog that fails to show is dropped and null is returned.
                dialog = null;
            }
        }
        return dialog;
    }

    /**
     * Public entry points always create non-cancelable dialogs.
     */
    public static Dialog createDialog(Context context) {
        return createDialog(context, false);
    }

    public static LoadingDialog showProgress(Context context, String message) {
        return show(context, message, false);
    }

    /**
     * Ignores exceptions so callers can dismiss without checking the Activity's state.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

}
