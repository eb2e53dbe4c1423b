/*
 * Captures every argument in final fields at construction. run then passes them unchanged to
 * owner.createListDialog, with 0 inserted as the second argument.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Holds the arguments of one showListDialog call, so the list dialog can be built on the main
 * thread with the default list layout.
 */
public final class ListDialogTask implements Runnable {
    /**
     * The helper that builds the dialog; this task creates nothing itself.
     */
    public final MessageDialog owner;
    /**
     * Used when run executes, not at construction, because that is when the dialog is built.
     */
    public final Context context;
    public final String title;
    public final BaseAdapter adapter;
    public final boolean cancelable;
    public final boolean canceledOnTouchOutside;
    public final String negativeButton;
    public final AdapterView.OnItemClickListener itemClickListener;
    public final DialogInterface.OnClickListener negativeListener;

    public ListDialogTask(MessageDialog owner, Context context, String title, BaseAdapter adapter, boolean cancelable, boolean canceledOnTouchOutside, String negativeButton, AdapterView.OnItemClickListener itemClickListener, DialogInterface.OnClickListener negativeListener) {
        this.owner = owner;
        this.context = context;
        this.title = title;
        this.adapter = adapter;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.negativeButton = negativeButton;
        this.itemClickListener = itemClickListener;
        this.negativeListener = negativeListener;
    }

    @Override
    public void run() {
        // No argument is checked here; null listeners or a null button text go straight through to
        // createListDialog.
        owner.createListDialog(context, 0, title, adapter, cancelable, canceledOnTouchOutside, negativeButton, itemClickListener, negativeListener);
    }
}
