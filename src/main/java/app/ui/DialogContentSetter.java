/*
 * Fills in or restyles a dialog's views at the moment it is shown, with one of three behaviors
 * chosen by which constructor was used. Each constructor fixes kind and stores two objects in host
 * and context, and onShow casts them back to the types that kind's constructor received. Kind 0
 * recolors an alert dialog's positive button; kinds 1 and 2 fill a custom MessageDialog layout
 * with an icon, a title and a message whose phone numbers, and for kind 2 also email addresses,
 * become tappable links.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public final class DialogContentSetter implements DialogInterface.OnShowListener {

    /**
     * Selects the branch in onShow; the constructors set it only to 0, 1 or 2.
     */
    public final int kind;
    public final Object host;
    /**
     * Second half of the pair with host: an AlertDialog for kind 0, a MessageDialog for kind 1, a
     * Context for kind 2.
     */
    public final Object context;

    @Override
    public final void onShow(DialogInterface d) {
        switch (this.kind) {
            case 0: {
                Map_Activity activity = (Map_Activity) this.host;
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) this.context;
                List<Vehicle> vehicle = Map_Activity.vehicles;
                // Throws NullPointerException before any styling if the activity is null.
                Objects.requireNonNull(activity);
                // -1 is DialogInterface.BUTTON_POSITIVE, so the confirm button takes the delete
                // color; the button is reachable once the dialog is shown, which is why this runs
                // in onShow.
                dialog.getButton(-1).setTextColor(ContextCompat.getColor(activity, R.color.deleteButton));
            }
            break;
            case 1: {
                SettingsFragment fragment = (SettingsFragment) this.host;
                MessageDialog dialogHelper = (MessageDialog) this.context;
                int pendingValue = SettingsFragment.DEFAULT_FLAG;
                Objects.requireNonNull(fragment);
                View dialogView = dialogHelper.dialogView;
                AppCompatImageView icon = dialogView.findViewById(com.google.firebase.R.id.icon);
                icon.setVisibility(View.VISIBLE);
                AppCompatTextView title = dialogView.findViewById(com.google.firebase.R.id.title);
                title.setText(fragment.getString(R.string.information));
                AppCompatTextView message = dialogView.findViewById(R.id.message);
                message.setText(fragment.getText(R.string.idNotGenerated));
                // Link color is resolved from the fragment's context, so the fragment must still
                // be attached when the dialog shows.
                message.setLinkTextColor(ContextCompat.getColor(fragment.getContext(), R.color.color10));
                // Phone-like text becomes tel: links: an optional parenthesized prefix, then a run
                // of digits, spaces, dashes or dots that starts and ends with a digit, so "(22)
                // 123-456" links as a whole while a lone "7" does not.
                Linkify.addLinks(message, Pattern.compile("(\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.]+[0-9])"), "tel:");
                // Without LinkMovementMethod the added links would be colored but would not react
                // to taps.
                message.setMovementMethod(LinkMovementMethod.getInstance());
            }
            break;
            default: {
                // Kind 2 and any unexpected value fall through here, casting host as MessageDialog.
                MessageDialog dialogHelper = (MessageDialog) this.host;
                Context context = (Context) this.context;
                okhttp3.OkHttpClient config = ServerApi.clientConfig;
                View dialogView = dialogHelper.dialogView;
                AppCompatImageView icon = dialogView.findViewById(com.google.firebase.R.id.icon);
                icon.setVisibility(View.VISIBLE);
                AppCompatTextView title = dialogView.findViewById(com.google.firebase.R.id.title);
                title.setText(context.getString(R.string.blockedAccessTitle));
                AppCompatTextView message = dialogView.findViewById(R.id.message);
                message.setText(context.getText(R.string.blockedAccessText));
                Linkify.addLinks(message, Pattern.compile("(\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.]+[0-9])"), "tel:");
                // A second pass adds mailto: links for email-shaped text ending in two to four
                // letters, alongside the phone links added just above.
                Linkify.addLinks(message, Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}"), "mailto:");
                message.setMovementMethod(LinkMovementMethod.getInstance());
            }
            break;
        }
    }

    public DialogContentSetter(Map_Activity context, androidx.appcompat.app.AlertDialog dialog) {
        kind = 0;
        host = context;
        this.context = dialog;
    }

    public DialogContentSetter(SettingsFragment fragment, MessageDialog dialogHelper) {
        kind = 1;
        host = fragment;
        this.context = dialogHelper;
    }

    public DialogContentSetter(MessageDialog dialogHelper, Context context) {
        kind = 2;
        host = dialogHelper;
        this.context = context;
    }
}
