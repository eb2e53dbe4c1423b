/*
 * Long-click handler that copies a text view's text to the clipboard and shows a snackbar with the
 * copied text. It also counts clicks on the owning login screen and toggles a global dev-mode
 * flag.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import pl.renrovel.seris_smart_gps.R;

import valvirel.LoginActivity;

public final class CopyOnLongClickListener implements View.OnLongClickListener {
    public final LoginActivity holder;
    public final TextView textView;

    public CopyOnLongClickListener(LoginActivity holder, TextView textView) {
        this.holder = holder;
        this.textView = textView;
    }

    @Override
    public final boolean onLongClick(View view) {
        LoginActivity holder = this.holder;
        TextView textView = this.textView;

        // The counter lives on the holder, so every listener sharing one LoginActivity adds to the
        // same count. Because of the pre-increment, the fifth click sees 5.
        int count = ++holder.longClickCount;
        // Every fifth long click toggles dev mode instead of copying the text.
        if (count == 5) {
            SettingsHolder.devMode = !SettingsHolder.devMode;
            // Resetting to zero restarts the cycle: clicks 1–4 copy, click 5 toggles, and click 6
            // copies again.
            holder.longClickCount = 0;
            MessageBar.makeSnackbar(holder.rootView.findViewById(R.id.mainView), holder.getString(R.string.errorWhileCopyToClipboard), -1).show();
            // Refreshes the checkbox so the screen shows the newly toggled flag.
            holder.updateProdDevCheckBox(Session.accountSettings);
        } else {
            ClipboardManager clipboard = (ClipboardManager) holder.getContext().getSystemService("clipboard");
            // If the clipboard service is unavailable, the click is still consumed, with no copy
            // and no message.
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("A4M wersja", textView.getText().toString());
                clipboard.setPrimaryClip(clip);
                MessageBar.makeSnackbar((holder.rootView.findViewById(R.id.mainView)), holder.getString(R.string.copiedToClipboard) + ": " + textView.getText().toString(), 1000).show();
            }
        }
        // Returning true marks the long click as handled in both branches.
        return true;
    }

}
