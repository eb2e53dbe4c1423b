/*
 * Turns a long press on a message row into a dialog with a single copy action. It also puts text
 * on the system clipboard, showing a snackbar on the stored view that reports success or failure.
 * onLongClick resolves the row position and passes it, the dialog and this listener to
 * ItemClickListener to handle the selection.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import pl.renrovel.seris_smart_gps.R;

public class MessageLongClickListener implements View.OnLongClickListener {

    public final Context context;
    public final ListView listView;
    public final View view;

    public MessageLongClickListener(Context context, ListView listView, View view) {
        this.context = context;
        this.listView = listView;
        this.view = view;
    }

    @Override
    public boolean onLongClick(View view) {
        // The position comes from the pressed view, not the stored view field, and is fixed when
        // the dialog opens.
        int position = listView.getPositionForView(view);
        ArrayList<String> items = new ArrayList<>();
        items.add(context.getString(R.string.copyContent));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_single_centered, R.id.trips_txt, items);
        MessageDialog dh = new MessageDialog();
        String title = context.getString(R.string.selectAnAction);
        String cancel = context.getString(R.string.close).toUpperCase();
        dh.showListDialog(context, title, adapter, true,false, cancel, new ItemClickListener(this, dh, position), null);

        // Returning true marks the long press as consumed.
        return true;
    }

    public final void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing clipboard service and a null text both end in the error snackbar rather than
        // an exception.
        if (clipboard != null && text != null) {
            ClipData clip = ClipData.newPlainText("A4M wiadomość", text);
            clipboard.setPrimaryClip(clip);
            MessageBar.makeSnackbar(view, context.getString(R.string.copiedToClipboard), 0).show();
        } else
            MessageBar.makeSnackbar(view, context.getString(R.string.errorWhileCopyToClipboard), 0).show();
    }

    public final void appendItemInfo(Message2 message, String textToCopy) {
        // The text must not be null. For example, "A, B" becomes "A, B, OP, Order: 12", while an
        // empty string gives "OP, Order: 12" with no leading comma.
        if (!textToCopy.isEmpty()) textToCopy = textToCopy.concat(",").concat(" ");
        textToCopy = textToCopy.concat(message.getOperator())
                .concat(", ").concat(context.getString(R.string.order)).concat(": ")
                .concat(message.getOrderInformation().getOrderNo());
        copyToClipboard(textToCopy);
    }

}
