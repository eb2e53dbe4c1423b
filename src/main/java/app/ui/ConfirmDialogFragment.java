/*
 * Shows a confirmation alert that cannot be dismissed by back press or outside touch, built from
 * arguments parsed by ReportDialogArgs: the message, the positive and negative button text, and an
 * optional theme. Both buttons share one ReportDialogClickListener, which is given the fragment,
 * the arguments and the two report listeners. onAttach resolves those listeners before
 * onCreateDialog runs, and onDetach clears them.
 */
package app.ui;

import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

public class ConfirmDialogFragment extends DialogFragment {
    public ReportCallbacks.ReportConfirmListener confirmListener;
    public ReportCallbacks.ReportHostListener hostListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment applies its own cancelable flag to the dialog it shows, so this call, and
        // not only the builder's, keeps the dialog from being dismissed.
        setCancelable(false);

        ReportDialogArgs reportDialogArgs = new ReportDialogArgs(getArguments());
        ReportDialogClickListener dialogListener = new ReportDialogClickListener(
                this,
                reportDialogArgs,
                hostListener,
                confirmListener);

        Context context = getContext();
        AlertDialog.Builder builder;
        // A themeId of zero or below falls back to the context's default alert theme; for example,
        // 0 selects the one-argument builder.
        if (reportDialogArgs.themeId > 0) {
            builder = new AlertDialog.Builder(context, reportDialogArgs.themeId);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        return builder
                .setCancelable(false)
                .setPositiveButton(reportDialogArgs.positiveButtonId, dialogListener)
                .setNegativeButton(reportDialogArgs.negativeButtonId, dialogListener)
                .setMessage(reportDialogArgs.message)
                .create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Listeners from the parent fragment first; the host context takes precedence if it implements them too.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ReportCallbacks.ReportHostListener) {
                hostListener = (ReportCallbacks.ReportHostListener) getParentFragment();
            }

            if (getParentFragment() instanceof ReportCallbacks.ReportConfirmListener) {
                confirmListener = (ReportCallbacks.ReportConfirmListener) getParentFragment();
            }
        }

        if (context instanceof ReportCallbacks.ReportHostListener) {
            hostListener = (ReportCallbacks.ReportHostListener) context;
        }

        if (context instanceof ReportCallbacks.ReportConfirmListener) {
            confirmListener = (ReportCallbacks.ReportConfirmListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the references to the host and parent once detached, so the fragment does not hold
        // them between attachments.
        hostListener = null;
        confirmListener = null;
    }
}
