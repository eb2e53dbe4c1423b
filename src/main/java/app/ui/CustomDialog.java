/*
 * Captures every argument of a list dialog request so it can be carried out later as a Runnable.
 * When run executes, it forwards the stored values unchanged to the owner's createListDialog,
 * adding a null the object does not carry. Construction builds nothing; the dialog appears only
 * when something calls run.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public final class CustomDialog implements Runnable {

    /**
     * Every field is final and set only by the constructor, so each call to run sends the values
     * given at creation.
     */
    public final MessageDialog owner;
    public final Context context;
    public final int resId;
    public final String title;
    public final BaseAdapter adapter;
    public final boolean cancelable;
    public final boolean closeOnClick;
    public final AdapterView.OnItemClickListener itemClickListener;
    public final DialogInterface.OnClickListener clickListener;

    @Override
    public final void run() {
        // The null goes between closeOnClick and the item click listener; it is the one
        // createListDialog argument this object has no field for.
        this.owner.createListDialog(this.context,
                this.resId,
                this.title,
                this.adapter,
                this.cancelable,
                this.closeOnClick,
                null,
                this.itemClickListener,
                this.clickListener);
    }

    /**
     * Stores the references as given; the adapter and listeners remain shared with the caller.
     */
    public CustomDialog(MessageDialog messageDialog, Context context, int resId, String title, BaseAdapter adapter, boolean cancelable, boolean closeOnClick, AdapterView.OnItemClickListener itemClickListener, DialogInterface.OnClickListener clickListener) {
        this.owner = messageDialog;
        this.context = context;
        this.resId = resId;
        this.title = title;
        this.adapter = adapter;
        this.cancelable = cancelable;
        this.closeOnClick = closeOnClick;
        this.itemClickListener = itemClickListener;
        this.clickListener = clickListener;
    }

}
