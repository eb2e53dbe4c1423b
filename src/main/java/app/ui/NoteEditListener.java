/*
 * Sets up the three buttons of an AlertDialog once it is shown. Listeners set this way replace the
 * dialog's default button handling, which would otherwise close it on every click. Positive,
 * negative and neutral get NoteSaveClickListener, BackClickListener2 and ActionClickListener2.
 * Each listener receives the dialog interface so it can act on or close the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Button;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import java.util.List;
import java.util.Objects;

import androidx.appcompat.app.AlertDialog;

import valvirel.Vehicle;

public final class NoteEditListener
    implements DialogInterface.OnShowListener
{

    public final Map_Activity activity;
    public final MessageDialog presenter;
    public final MapMarkerItem callback;

    public NoteEditListener(
            Map_Activity activity,
            MessageDialog presenter,
            MapMarkerItem callback
    ) {
        this.activity = activity;
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public final void onShow(
            DialogInterface dialogInterface
    ) {
        Map_Activity activity = this.activity;
        MessageDialog presenter = this.presenter;
        MapMarkerItem callback = this.callback;
        final List<Vehicle> items = Map_Activity.vehicles;
        Objects.requireNonNull(activity);
        // The buttons can only be fetched after the dialog is shown, which is why this runs in
        // onShow. getButton returns null for a button the dialog was not given, and the
        // setOnClickListener call on it then throws.
        AlertDialog dialog = AlertDialog.class.cast(dialogInterface);
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new NoteSaveClickListener(activity, dialogInterface, presenter, callback));
        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancel.setOnClickListener(new BackClickListener2(dialogInterface));
        button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        button.setOnClickListener(new ActionClickListener2(activity, callback, dialogInterface));
    }
}
