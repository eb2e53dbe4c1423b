/*
 * Packs everything needed to build and show a dialog into a Runnable, so the work runs whenever
 * the caller runs it. Each constructor fills the same fields and fixes variant to 0 or 1, and
 * run() branches on variant to cast owner and the listeners back to their real types. Variant 0
 * inflates the layout into an AlertDialog.Builder and passes it to the owner's helper methods. Any
 * other variant builds a full-screen Dialog itself, sizes its window, shows it and wires its
 * buttons. Both paths write the owner's dialogView field, and the custom path also writes its
 * dialog field, so the owner keeps the views this task creates.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

public final class DialogTask implements Runnable {

    // 0: builds an AlertDialog through MessageDialog, 1: builds a custom Dialog through CustomDialogHelper
    public final int variant;
    /**
     * Typed as Object so one field can hold either owner kind. Each constructor sets variant to
     * match the owner it receives, so the cast in run() agrees with the real type.
     */
    public final Object owner;
    public final Context context;
    public final int layoutId;
    public final boolean cancelable;
    public final boolean canceledOnTouchOutside;
    public final boolean transparent;
    public final String negativeText;
    public final String positiveText;
    public final String message;
    /**
     * The three click listeners are stored as Object because variant 0 takes
     * DialogInterface.OnClickListener and variant 1 takes View.OnClickListener; run() casts them
     * back by variant.
     */
    public final Object positiveListener;
    public final Object negativeListener;
    public final Object cancelListener;
    public final DialogInterface.OnShowListener showListener;

    /**
     * Used for the AlertDialog path, so it fixes variant to 0.
     */
    public DialogTask(MessageDialog owner, Context context, int layoutId, boolean cancelable,
               boolean canceledOnTouchOutside, boolean transparent, String negativeText,
               String positiveText, String message,
               DialogInterface.OnClickListener positiveListener,
               DialogInterface.OnClickListener negativeListener,
               DialogInterface.OnClickListener cancelListener,
               DialogInterface.OnShowListener showListener) {
        this.variant = 0;
        this.owner = owner;
        this.context = context;
        this.layoutId = layoutId;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.transparent = transparent;
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        this.message = message;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        this.cancelListener = cancelListener;
        this.showListener = showListener;
    }

    /**
     * Used for the custom Dialog path, so it fixes variant to 1.
     */
    public DialogTask(CustomDialogHelper owner, Context context, int layoutId, boolean cancelable,
               boolean canceledOnTouchOutside, boolean transparent, String negativeText,
               String positiveText, String message,
               View.OnClickListener positiveListener,
               View.OnClickListener negativeListener,
               View.OnClickListener cancelListener,
               DialogInterface.OnShowListener showListener) {
        this.variant = 1;
        this.owner = owner;
        this.context = context;
        this.layoutId = layoutId;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.transparent = transparent;
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        this.message = message;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        this.cancelListener = cancelListener;
        this.showListener = showListener;
    }

    @Override
    public final void run() {
        // Any value other than 0 falls to default, but the constructors only ever set 0 or 1.
        switch (variant) {
            case 0:
                MessageDialog dialogHelper = (MessageDialog)owner;
                Context context0 = context;
                int layoutId0 = layoutId;
                boolean cancelable0 = cancelable;
                boolean canceledOnTouchOutside0 = canceledOnTouchOutside;
                boolean transparent0 = transparent;
                String negativeText0 = negativeText;
                String positiveText0 = positiveText;
                String message0 = message;
                DialogInterface.OnClickListener positiveListener0 = (DialogInterface.OnClickListener) positiveListener;
                DialogInterface.OnClickListener negativeListener0 = (DialogInterface.OnClickListener) negativeListener;
                DialogInterface.OnClickListener cancelListener0 = (DialogInterface.OnClickListener) cancelListener;
                DialogInterface.OnShowListener showListener0 = showListener;

                dialogHelper.sendBusyOffBroadcast(context0);
                // The transparent flag only picks the theme here. For example, true gives
                // DialogThemeTransparent and false gives DialogTheme.
                AlertDialog.Builder builder = new AlertDialog.Builder(context0, transparent0 ? R.style.DialogThemeTransparent : R.style.DialogTheme);
                dialogHelper.setDialogButtons(negativeText0, positiveText0, message0, positiveListener0, negativeListener0, cancelListener0, builder);
                // Inflating with a null parent and attachToRoot false returns the bare layout. It
                // is also stored on the owner so the owner can reach its child views after the
                // dialog is shown.
                View dialogView = dialogHelper.dialogView = ((LayoutInflater) context0.getSystemService("layout_inflater")).inflate(layoutId0, null, false);
                builder.setView(dialogView);
                // Whether and how the dialog is finally shown is decided by the owner, which
                // receives the cancel flags, the transparent flag and the show listener.
                dialogHelper.showDialogIfActive(context0, cancelable0, canceledOnTouchOutside0, transparent0, showListener0, builder);
                return;

            default:
                CustomDialogHelper customDialogHelper = (CustomDialogHelper) owner;
                Context context1 = context;
                int layoutId1 = layoutId;
                boolean cancelable1 = cancelable;
                boolean canceledOnTouchOutside1 = canceledOnTouchOutside;
                boolean transparent1 = transparent;
                String negativeText1 = negativeText;
                String positiveText1 = positiveText;
                String message1 = message;
                View.OnClickListener positiveListener1 = (View.OnClickListener) positiveListener;
                View.OnClickListener negativeListener1 = (View.OnClickListener) negativeListener;
                View.OnClickListener cancelListener1 = (View.OnClickListener) cancelListener;
                Map<Integer, CustomDialogHelper> map = CustomDialogHelper.instances;

                // The custom dialog is built only when canShowDialog returns false. It is checked
                // again before show(), so a dialog that is built while that answer changes is left
                // unshown.
                if (!customDialogHelper.canShowDialog(context1)) {
                    // The dismiss listener is attached before show(), so a dismissal at any point
                    // reaches DismissCleanupListener.
                    customDialogHelper.dialog = new Dialog(context1, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    customDialogHelper.dialog.setOnDismissListener(new DismissCleanupListener(customDialogHelper));

                    if (transparent1) {
                        // requestWindowFeature has to run before setContentView, which comes later
                        // in this method; Android throws if a window feature is requested after
                        // content is set.
                        customDialogHelper.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        customDialogHelper.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }

                    if (customDialogHelper.dialog != null) {
                        customDialogHelper.dialogView = ((LayoutInflater) context1.getSystemService("layout_inflater")).inflate(layoutId1, null, false);

                        // If inflation yields null, the method returns without setting content or
                        // showing the dialog, but the owner's dialog field still holds the new
                        // Dialog.
                        if (customDialogHelper.dialogView == null) return;

                        customDialogHelper.dialog.setContentView(customDialogHelper.dialogView);

                        // This copy of the current window attributes lets just the width be
                        // changed. The copy is applied after show(), once the window exists.
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        layoutParams.copyFrom(customDialogHelper.dialog.getWindow().getAttributes());

                        if (customDialogHelper.matchParentWidth) {
                            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        }

                        if (!customDialogHelper.canShowDialog(context1)) {
                            // The dialog is shown first, and cancel behaviour and window
                            // attributes are set on it afterwards.
                            customDialogHelper.dialog.show();
                            customDialogHelper.dialog.setCancelable(cancelable1);
                            customDialogHelper.dialog.setCanceledOnTouchOutside(canceledOnTouchOutside1);
                            customDialogHelper.dialog.getWindow().setAttributes(layoutParams);

                            // One Note instance, built with null, is shared by the background view
                            // and both buttons below.
                            CustomDialogHelper.Note note = customDialogHelper.new Note(null);

                            // A tap on the layout's background view goes to the note only when
                            // canceledOnTouchOutside is true; otherwise that view gets no listener
                            // here.
                            if (canceledOnTouchOutside1) {
                                customDialogHelper.dialogView.findViewById(R.id.custom_dialog_background).setOnClickListener(note);
                            }

                            Button positiveBtn = customDialogHelper.dialogView.findViewById(R.id.dialog_positive_btn);
                            Button negativeBtn = customDialogHelper.dialogView.findViewById(R.id.dialog_negative_btn);

                            // A null label hides the button. For example, a positiveText of null
                            // sets the positive button to GONE, and a positiveText of "OK" shows
                            // it with that text.
                            if (positiveBtn != null) {
                                if (positiveText1 != null) {
                                    positiveBtn.setText(positiveText1);
                                    positiveBtn.setVisibility(View.VISIBLE);
                                } else {
                                    positiveBtn.setVisibility(View.GONE);
                                }
                            }

                            if (negativeBtn != null) {
                                if (negativeText1 != null) {
                                    negativeBtn.setText(negativeText1);
                                    negativeBtn.setVisibility(View.VISIBLE);
                                } else {
                                    negativeBtn.setVisibility(View.GONE);
                                }
                            }

                            // The caller's listeners are set directly first. setupButton then
                            // receives the same listener, button and note, so anything it installs
                            // on the button takes effect after these.
                            positiveBtn.setOnClickListener(positiveListener1);
                            negativeBtn.setOnClickListener(negativeListener1);

                            customDialogHelper.setupButton(positiveListener1, positiveBtn, note);
                            customDialogHelper.setupButton(negativeListener1, negativeBtn, note);
                        }
                    }
                }
        }
    }
}
