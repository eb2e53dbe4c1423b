/*
 * Assembles an AlertDialog around a vertical RecyclerView fed by the given adapter, then hands it
 * to the host MessageDialog to show. The run method sets buttons through the host and inflates the
 * layout into the host's dialogView field, so the host shares that view. It then fills the list
 * and title and asks the host to display the builder.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pl.renrovel.seris_smart_gps.R;

/**
* Builds and shows a dialog with an optional bold title and a list backed by the given adapter.
*/
public final class RecyclerDialogTask implements Runnable {

    /**
     * Sets up buttons, keeps the inflated view in its dialogView field, and performs the final
     * display call.
     */
    public final MessageDialog host;
    public final Context context;
    public final SpannableString title;
    public final RecyclerView.Adapter<?> adapter;
    public final boolean cancelable;
    public final boolean keepOpen;
    public final String explanation;
    public final DialogInterface.OnClickListener deleteDone;

    public RecyclerDialogTask(MessageDialog host, Context context, SpannableString title,
                       RecyclerView.Adapter<?> adapter,
                       boolean cancelable, boolean keepOpen, String explanation, DialogInterface.OnClickListener deleteDone) {
        this.host = host;
        this.context = context;
        this.title = title;
        this.adapter = adapter;
        this.cancelable = cancelable;
        this.keepOpen = keepOpen;
        this.explanation = explanation;
        this.deleteDone = deleteDone;
    }

    @Override
    public void run() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.DialogTheme);
        host.setDialogButtons(null, explanation, null, null, deleteDone
                , null, dialog);
        // The view is stored on the host before the lookups below, which read it back through
        // host.dialogView; inflating with no parent and no attach leaves the dialog to own the
        // view.
        dialog.setView(host.dialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.alertdialog_recycler_view, null, false));
        RecyclerView recyclerView = host.dialogView.findViewById(R.id.customRecycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, adapter changes redraw rows at once instead of animating.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        TextView titleView = host.dialogView.findViewById(R.id.title);
        // A null title removes the title view from the layout rather than leaving an empty row.
        if (title != null) {
            titleView.setText(title);
            titleView.setTypeface(null, Typeface.BOLD);
        } else titleView.setVisibility(View.GONE);
        // Display is left to the host, which gets the cancelable and keepOpen flags with the
        // finished builder.
        host.showDialogIfActive(context, cancelable, keepOpen, false, null, dialog);
    }
}
