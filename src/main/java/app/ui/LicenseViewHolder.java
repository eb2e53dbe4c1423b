/*
 * Handles clicks on one row of the license list, where the edit icon, the delete icon and the row
 * itself all share one listener and are told apart by view id. Each action takes the row's adapter
 * position as an index into Session.accounts, so that list's order must match the adapter's. Edit
 * opens the license dialog with a RefreshHelper for the controller, and delete opens a
 * confirmation dialog whose DialogActionListener handles the answer. A row click applies the
 * selection, clears the selected flag in SelectionViewModel and then goes back.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import pl.renrovel.seris_smart_gps.R;

import valvirel.LicenseStore;

public class LicenseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * May be null, which makes onClick ignore every click.
     */
    private final LicenseCallback callback;
    private final TextView name;

    public LicenseViewHolder(LicenseCallback callbacks, View itemView) {
        super(itemView);
        this.callback = callbacks;
        // Exposed through getName so the row's text can be set from outside the holder.
        this.name = itemView.findViewById(R.id.licenseNameTxt);
        ImageView edit = itemView.findViewById(R.id.licenseEditImg);
        ImageView delete = itemView.findViewById(R.id.licenseDeleteImg);
        edit.setOnClickListener(this);
        delete.setOnClickListener(this);
        // Clicks on the row itself reach the final else branch in onClick.
        itemView.setOnClickListener(this);
    }

    public TextView getName() {
        return name;
    }

    @Override
    public void onClick(View v) {
        // With no callback every click is ignored; otherwise each branch casts it to
        // ItemSelectionHelper, so it must be one.
        if (null != callback) {
            if (v.getId() == R.id.licenseEditImg) {
                // The adapter position is read at click time, so it reflects the row's current
                // place in the adapter.
                int position = getAdapterPosition();
                ItemSelectionHelper controller = (ItemSelectionHelper) callback;
                AccountSettings license = Session.accounts.get(position);
                new LicenseDialogHelper(controller.getContext())
                        .showLicenseDialog(license, false, null, new RefreshHelper(controller, license));
            } else if (v.getId() == R.id.licenseDeleteImg) {
                int position = getAdapterPosition();
                ItemSelectionHelper controller = (ItemSelectionHelper) callback;
                // Equivalent to position < size: with three accounts, position 2 passes and
                // position 3 shows no dialog.
                if (position + 1 <= Session.accounts.size()) {
                    AccountSettings license = Session.accounts.get(position);
                    boolean found = false;
                    // Stops at the first account with an equal licenseKey; if none matches, no
                    // dialog is shown.
                    for (AccountSettings item : Session.accounts) {
                        if (item.licenseKey.equals(license.licenseKey)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        return;
                    }
                    MessageDialog messageDialog = new MessageDialog();
                    Context context = controller.getContext();
                    String positive = controller.getString(R.string.remove).toUpperCase();
                    String negative = controller.getString(R.string.cancel).toUpperCase();
                    RecyclerView recyclerView = controller.recyclerView;
                    View rootView = controller.rootView;
                    // DialogActionListener gets the position, list and root view so that
                    // confirming can act on this row.
                    messageDialog.showCustomLayoutDialog(context, R.layout.alertdialog_message, true, true, false, positive, negative, null,
                            new DialogActionListener(controller, position, recyclerView, rootView), null, null, null);
                    // The message view is looked up only after showCustomLayoutDialog has been
                    // called.
                    TextView message = (AppCompatTextView) messageDialog.dialog.findViewById(R.id.message);
                    String displayName;
                    // A null or empty license name falls back to the login.
                    if (license.licenseName != null && !license.licenseName.isEmpty()) {
                        displayName = license.licenseName;
                    } else {
                        displayName = license.login;
                    }
                    String text = String.format(controller.getString(R.string.deleteLicenseQuestion), displayName);
                    SpannableString spannable = new SpannableString(text);
                    // indexOf finds the first occurrence: for example, with the text "Delete
                    // license Foo?" start is 15, so the span runs from 14 to 19 and covers "
                    // Foo?".
                    int start = text.indexOf(displayName);
                    // bold the name together with one character on each side of it
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), start - 1, displayName.length() + start + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    message.setText(spannable);
                    message.setVisibility(View.VISIBLE);
                }
            } else {
                int position = getAdapterPosition();
                ItemSelectionHelper controller = (ItemSelectionHelper) callback;
                // Selection is applied before the flag is cleared and the screen is left.
                ItemSelectionHelper.applySelection(controller, position);
                ViewModelProviders.of(controller.requireActivity())
                        .get(SelectionViewModel.class)
                        .setSelected(false);
                controller.getActivity().onBackPressed();
            }
        }
    }

    /**
     * Has no methods; it only marks the callback that onClick casts to ItemSelectionHelper.
     */
    public interface LicenseCallback {
    }
}
