/*
 * Runnable that builds and shows an alert dialog whose body is inflated from the temperature-range
 * layout. The constructor captures the owning MessageDialog, the context, two flags, three texts
 * and four listeners. When run executes, it first calls the owner's sendBusyOffBroadcast. It then
 * has the owner set title, message and buttons on a themed AlertDialog.Builder and inflates the
 * custom view into the owner's dialogView field. Last, it hands the builder back to the owner's
 * showDialogIfActive. Because the view is stored on the owner, each run replaces the view left by
 * the previous one.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import pl.renrovel.seris_smart_gps.R;

public final class TemperatureRangeDialog implements Runnable {

    public final MessageDialog owner;
    public final Context context;
    public final boolean cancelable;
    public final boolean modal;
    public final String title;
    public final String message;
    public final String neutralText;
    public final DialogInterface.OnClickListener positiveListener;
    public final DialogInterface.OnClickListener negativeListener;
    public final DialogInterface.OnClickListener neutralListener;
    public final DialogInterface.OnShowListener showListener;

    public TemperatureRangeDialog(MessageDialog owner, Context context, boolean cancelable, boolean modal, String title, String message, String neutralText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener neutralListener, DialogInterface.OnShowListener showListener) {
        this.owner = owner;
        this.context = context;
        this.cancelable = cancelable;
        this.modal = modal;
        this.title = title;
        this.message = message;
        this.neutralText = neutralText;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        this.neutralListener = neutralListener;
        this.showListener = showListener;
    }

    @Override
    public final void run() {

        MessageDialog messageDialog = this.owner;
        Context context = this.context;
        boolean cancelable = this.cancelable;
        boolean modal = this.modal;
        String title = this.title;
        String message = this.message;
        String neutralText = this.neutralText;

        DialogInterface.OnClickListener positiveListener = this.positiveListener;
        DialogInterface.OnClickListener negativeListener = this.negativeListener;
        DialogInterface.OnClickListener neutralListener = this.neutralListener;
        DialogInterface.OnShowListener showListener = this.showListener;

        messageDialog.sendBusyOffBroadcast(context);

        // Buttons and view must be on the builder before it reaches showDialogIfActive, since the
        // dialog is created from the builder's state.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        messageDialog.setDialogButtons(title, message, neutralText, positiveListener, negativeListener, neutralListener, builder);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root and no attaching, the layout's root parameters are not applied;
        // placement is left to the dialog.
        messageDialog.dialogView = inflater.inflate(R.layout.alertdialog_temperature_range, null, false);

        builder.setView(messageDialog.dialogView);

        // Showing comes last, after setView, so the dialog includes the inflated view.
        messageDialog.showDialogIfActive(context, cancelable, modal, false, showListener, builder);


    }
}
