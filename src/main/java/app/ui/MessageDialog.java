/*
 * Builds and shows themed AndroidX alert dialogs: a note editor with a date label, plain messages
 * with optional phone links, lists backed by an adapter, and custom layouts. The building methods
 * create an AlertDialog.Builder with the dialog style, add a centered bold custom title, wire
 * buttons through setDialogButtons, and end in showDialogIfActive. That method stores the created
 * dialog in the shared dialog field and shows it only while the context is usable. Other entry
 * points wrap their arguments in a Runnable and pass it to runOnMainThread. The dialog and
 * dialogView fields are replaced on each build, so they only refer to the most recent dialog.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Pattern;

import pl.renrovel.seris_smart_gps.R;

public class MessageDialog {

    /**
     * Replaced by every showDialogIfActive call, even when the dialog is then not shown;
     * showMessageDialog reads it right after showing, and createListDialog hands it to its item
     * listener.
     */
    public AlertDialog dialog;
    /**
     * The inflated content view of the latest edit-text or list dialog; showMessageDialog does not
     * set it, so it can still hold an earlier dialog's view.
     */
    public View dialogView;

    /**
     * Fills the inflated layout's date label, editable text and hint, then shows the dialog with
     * showListener; callers can read the typed text through dialogView. The show result is
     * ignored, so on a finishing context nothing appears but both fields are still replaced.
     */
    public final void showEditTextDialog(final Context context, final String title, final String date, final String text, final String hint, final boolean isCancelable, final boolean isCanceledOnTouchOutside, final String positiveButton, final String negativeButton, final String neutralButton,  final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener, final DialogInterface.OnClickListener neutralListener, DialogInterface.OnShowListener showListener) {

        // The busy-off broadcast is sent before building, even if the dialog ends up not being
        // shown.
        sendBusyOffBroadcast(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);

        buildTitleView(context, title, builder);

        setDialogButtons(positiveButton, negativeButton, neutralButton, positiveListener, negativeListener, neutralListener, builder);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.alertdialog_edit_text_view, null, false);

        AppCompatTextView noteDate    = dialogView.findViewById(R.id.customAlert_noteDate);
        noteDate.setText(date);
        AppCompatEditText editText = dialogView.findViewById(R.id.customAlert_editText);

        editText.setText(text);
        editText.setHint(hint);
        builder.setView(dialogView);

        showDialogIfActive(context, isCancelable, isCanceledOnTouchOutside, false, showListener, builder);
    }

    // Only the positive listener is handed on; the neutral button and the other listeners are not used
    public void showEditTextDialogAsync(final Context context, final String title, final String date, final String text, final String hint, final boolean isCancelable, final boolean isCanceledOnTouchOutside, final String positiveButton, final String negativeButton, final String neutralButton,  final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener,  final DialogInterface.OnClickListener neutralListener) {

        runOnMainThread(new DialogShowRunnable(this, context, title, date, text, hint, isCancelable, isCanceledOnTouchOutside, positiveButton, negativeButton, null, positiveListener, null, null, null));
    }

    public final void runOnMainThread (Runnable runnable) {

        // On the main thread the runnable runs synchronously before this returns; from any other
        // thread it is posted to the main looper and runs later, so the dialog field may not be
        // set yet when this returns.
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }

    public final void setDialogButtons (String positive, String negative, String neutral, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener neutralListener, AlertDialog.Builder builder){

        // One Dismiss instance is shared by every labeled button that has no listener, so such
        // buttons just close the dialog.
        Dismiss dismiss = new Dismiss();

        // A null label leaves the button out and ignores its listener; for example,
        // createListDialog passes null positive and neutral labels, so only a negative button can
        // appear.
        if (positive != null) {
            builder.setPositiveButton(positive, positiveListener==null ? dismiss : positiveListener);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener==null ? dismiss : negativeListener);
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, neutralListener==null ? dismiss : neutralListener);
        }
    }

    // Returns false when the context can no longer show the dialog
    public final boolean showDialogIfActive(Context context, boolean isCancelable, boolean isCanceledOnTouchOutside, boolean noTitle, DialogInterface.OnShowListener showListener, AlertDialog.Builder builder) {
        // The dialog is created before the context check, so the field is replaced even when the
        // method returns false.
        dialog = builder.create();

        // The window feature is requested before show, while the content is not yet installed; the
        // transparent background lets a custom layout draw its own shape.
        if (noTitle) {
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            dialog.getWindow ().setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));
        }
        dialog.setOnShowListener (showListener);

        dialog.setCancelable (isCancelable);
        dialog.setCanceledOnTouchOutside (isCanceledOnTouchOutside);

        // A finishing activity's window can no longer host a dialog, so showing is skipped and the
        // caller sees false.
        if (isContextFinishing (context))
            return false;

        dialog.show();
        // The button is looked up after show because the button views exist only once the dialog
        // is shown; it gets the delete color.
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancel.setTextColor(ContextCompat.getColor(context, R.color.deleteButton));

        return true;
    }

    public final void buildTitleView(Context context, final String title, AlertDialog.Builder builder){
        // #################- TITLE -#############################
        TextView titleView = new TextView (context);
        // A null title becomes empty text, so the padded title area is still shown.
        titleView.setText (title==null ? "" : title);
        titleView.setBackgroundColor (ContextCompat.getColor(context, R.color.transparent));
        // Scales 10 by SettingsHolder.density, and the added 0.5f rounds to the nearest value on
        // the int cast; for example, 2.75 gives 27.5 + 0.5 = 28 px on every side.
        final int padding = (int) (10 * SettingsHolder.density + 0.5f);
        titleView.setPadding (padding, padding, padding, padding);
        titleView.setGravity (Gravity.CENTER);
        titleView.setTextColor (ContextCompat.getColor(context, R.color.color3));
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        titleView.setTextSize (TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dialogTitleFont));
        titleView.setTypeface (null, Typeface.BOLD);
        builder.setCustomTitle(titleView);
    }

    public final boolean isContextFinishing (Context context) {
        // For an Activity this is isFinishing; any other non-null context counts as usable, and a
        // null context counts as finishing.
        if (context instanceof Activity)
            return ((Activity) context).isFinishing ();
        else
            return context == null;
    }

    /**
     * Styles the message view only after a successful show, because android.R.id.message is found
     * in the dialog only then; when not shown it returns before touching any view.
     */
    public final void showMessageDialog(Context context, String title, String message, boolean isCancelable, boolean isCanceledOnTouchOutside, boolean linkifyPhoneNumbers, String positiveButton, String negativeButton, String neutralButton, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener neutralListener) {

        sendBusyOffBroadcast(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);

        buildTitleView(context, title, builder);
        // A null message becomes empty text; otherwise CRLF is appended, so the text ends with an
        // extra line break above the buttons.
        builder.setMessage(message == null ? "" : message.concat("\r\n"));

        setDialogButtons(positiveButton, negativeButton, neutralButton, positiveListener, negativeListener, neutralListener, builder);
        if (!showDialogIfActive(context, isCancelable, isCanceledOnTouchOutside, false, null, builder))
            return;

        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.popupItem));
        messageView.setTextColor(ContextCompat.getColor(context, R.color.alertMsgLicense));
        if (linkifyPhoneNumbers) {
            // The pattern allows an optional group of digits in parentheses, then at least three
            // characters of digits, hyphens, spaces or dots that start and end with a digit; for
            // example, "(22) 555-12 34" links as one number, and a bare "100" matches too.
            messageView.setLinkTextColor(ContextCompat.getColor(context, R.color.color10));
            // Turns phone numbers in the message into tel: links
            Linkify.addLinks(messageView, Pattern.compile("(\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.]+[0-9])"), "tel:");
        }
        ((View) messageView.getParent()).setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
    }

    public void showSimpleDialog(Context context, String title, String message, String button) {

        // A null context schedules nothing; any other context is handed to the main thread inside
        // a NoteSaveTask runnable.
        if (context == null)
            return;
        runOnMainThread(new NoteSaveTask(this, context, title, message, button));
    }

    // The negative button listener is not handed on
    public void showListDialog(Context context, String title, BaseAdapter adapter, boolean isCancelable, boolean isCanceledOnTouchOutside, String negativeButton, AdapterView.OnItemClickListener itemClickListener, DialogInterface.OnClickListener negativeListener) {

        if (context == null)
            return;
        runOnMainThread(new ListDialogTask(this, context, title, adapter, isCancelable, isCanceledOnTouchOutside, negativeButton, itemClickListener, null));
    }

    // Broadcasts a BUSY_OFF message before a dialog is shown
    public final void sendBusyOffBroadcast(Context context) {

        // LocalBroadcastManager.getInstance needs a context, so a null context skips the
        // broadcast.
        if (context == null)
            return;
        // Receivers must register for this exact action and read the MESSAGE extra;
        // LocalBroadcastManager delivers only within this process.
        Intent intent = new Intent("BUSY_OFF_RECEIVER");
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", "BUSYOFF");
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // The neutral button text is not handed on
    public void showCustomLayoutDialog(Context context, int layoutId, boolean isCancelable, boolean isCanceledOnTouchOutside, boolean noTitle, String positiveButton, String negativeButton, String neutralButton, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener neutralListener, DialogInterface.OnShowListener showListener) {

        runOnMainThread(new DialogTask(this, context, layoutId, isCancelable, isCanceledOnTouchOutside, noTitle, positiveButton, negativeButton, null, positiveListener, negativeListener, neutralListener, showListener));
    }

    // Uses the default list layout when layoutId is not positive
    public final void createListDialog(Context context, int layoutId, String title, BaseAdapter adapter, boolean isCancelable, boolean isCanceledOnTouchOutside, String negativeButton, AdapterView.OnItemClickListener itemClickListener, DialogInterface.OnClickListener negativeListener) {

        // Unlike the public show methods, this does not switch threads and sends no busy-off
        // broadcast, so it has to be called on the main thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        setDialogButtons(null, negativeButton, null, null, negativeListener, null, builder);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view;
        // Zero or a negative id picks the default layout; a custom layout must still contain the
        // customList and title ids looked up below.
        if (layoutId > 0)
            view = inflater.inflate(layoutId, null, false);
        else
            view = inflater.inflate(R.layout.alertdialog_adapter_view, null, false);
        dialogView = view;
        builder.setView(view);

        ListView listView = dialogView.findViewById(R.id.customList);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(false);

        // With a null title the view is set to GONE rather than left empty, so the list starts at
        // the top of the dialog.
        TextView titleView = dialogView.findViewById(com.google.firebase.R.id.title);
        if (title != null) {
            titleView.setText(title);
            titleView.setTypeface(null, Typeface.BOLD);
        } else {
            titleView.setVisibility(View.GONE);
        }
        showDialogIfActive(context, isCancelable, isCanceledOnTouchOutside, false, null, builder);
        // The listener receives the dialog only after showDialogIfActive, so onListItemClick gets
        // the dialog that holds the list; other listener types get nothing.
        if (itemClickListener instanceof ListViewItemClickListener)
            ((ListViewItemClickListener) itemClickListener).dialog = dialog;
    }

    // The neutral button text is not handed on
    public void showMessageDialogAsync(Activity activity, String title, String message, boolean isCancelable, boolean isCanceledOnTouchOutside, String positiveButton, String negativeButton, String neutralButton, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener neutralListener) {

        // The finishing check runs on the calling thread before scheduling, so the activity can
        // still finish before the posted runnable runs.
        if (activity != null && !activity.isFinishing()) {
            runOnMainThread(new ActivityDialogTask(this, activity, title, message, isCancelable, isCanceledOnTouchOutside, positiveButton, negativeButton, null, positiveListener, negativeListener, neutralListener));
        }
    }

    public void showSimpleDialogIfActive(Activity activity, String title, String message, String button) {

        if (activity != null && !activity.isFinishing()) {
            runOnMainThread(new NoteSaveTask(this, activity, title, message, button));
        }
    }

    /**
     * Item listener of a list dialog that hands the clicked position to onListItemClick together
     * with the dialog showing the list.
     */
    public abstract static class ListViewItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Set by createListDialog after the dialog is built; when the listener is used anywhere
         * else, this must be set by hand, or onListItemClick receives null.
         */
        public Dialog dialog;

        public abstract void onListItemClick(Dialog dialog, int position);

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the position reaches the subclass; the parent, view and row id are dropped, so
            // subclasses look items up in their own adapter.
            onListItemClick(dialog, position);
        }
    }

    public static class Dismiss implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dismisses whichever dialog reported the click; setDialogButtons uses this as the
            // default for buttons without a listener.
            dialog.dismiss();
        }
    }
}
