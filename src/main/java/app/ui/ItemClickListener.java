/*
 * Handles a tap on an option in a message's long-press popup. It closes the popup and fetches the
 * message at the stored list position. Depending on the message type, it either copies text
 * through the owning long-click listener or passes a status label to that listener's
 * appendItemInfo. The index and id given by the adapter view are ignored.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.AdapterView;

import java.util.Objects;

import pl.renrovel.seris_smart_gps.R;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final MessageLongClickListener owner;
    public final MessageDialog popup;
    /**
     * Row in the owner's list view whose message this popup acts on, fixed at construction.
     */
    public final int position;

    public ItemClickListener(MessageLongClickListener owner,
                             MessageDialog popup, int position) {
        this.owner = owner;
        this.popup = popup;
        this.position = position;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int index,
        long id) {
        String what;
        MessageLongClickListener owner = this.owner;
        MessageDialog popup = this.popup;
        int position = this.position;
        // Throws NullPointerException if there is no owner, before the popup is dismissed.
        Objects.requireNonNull(owner);
        // The popup closes before any copying, so it is gone even if a later step throws.
        popup.dialog.dismiss();
        Message2 msg = (Message2)owner.listView.getItemAtPosition(position);
        // Types 0 and 7 copy the body, and type 1 copies a labelled body. Types 2 and 3 copy the
        // spannable body, and type 4 copies the attachment's file name. Types 5 and 6 append a
        // label instead of copying, and any other type does nothing.
        switch (msg.getType()) {
            case 0:
            case 7:
                // The combined body is preferred, with the plain body as the fallback.
                if (msg.getCombinedBody() != null) {
                    what = msg.getCombinedBody().toString();
                } else {
                    what = msg.getBody();
                }
                owner.copyToClipboard(what);
                break;
            case 1:
                String tmp = owner.context.getString(R.string.driverStatus);
                // The separator is added only for a non-empty label, so label "Status" with body
                // "Idle" gives "Status: Idle". An empty label gives just "Idle".
                if (!tmp.isEmpty()) {
                    tmp = tmp + ":" + " ";
                }

                owner.copyToClipboard(tmp + msg.getBody());
                break;
            case 2:
            case 3:
                // Nothing is copied when there is no spannable body.
                if (msg.getSpannableBody() != null) {
                    owner.copyToClipboard(msg.getSpannableBody().toString());
                }
                break;
            case 4:
                Attachment fileInfo = msg.getMessageAttachment();
                // Nothing is copied for a message without an attachment.
                if (fileInfo != null) {
                    owner.copyToClipboard(fileInfo.getFileName());
                }
                break;
            case 5: {
                Context context = owner.context;
                context.getString(R.string.started_colon);
                String inProgressText = context.getString(R.string.inProgress);
                String approachText = context.getString(R.string.approach);
                String completedText = context.getString(R.string.completed);
                context.getString(R.string.opearational);
                context.getString(R.string.notStarted);
                context.getString(R.string.canceled);
                context.getString(R.string.planned_colon);
                context.getString(R.string.plannedStart_colon);
                String awaitText = context.getString(R.string.await);
                context.getString(R.string.realImplementationTime_colon);
                ColorStateList colorGray = ColorStateList.valueOf(
                        ContextCompat.getColor(context, R.color.gray));
                ColorStateList colorOrge = ColorStateList.valueOf(
                        ContextCompat.getColor(context, R.color.orange));
                ColorStateList colorBlue = ColorStateList.valueOf(
                        ContextCompat.getColor(context, R.color.blue));
                ColorStateList colorGreen = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green));
                ColorStateList colorRed = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red2));
                context.getString(R.string.from_lowerCase);
                context.getString(R.string.to_lowerCase);
                // A type 5 message must carry order information, or this line throws.
                int status = msg.getOrderInformation().getProgressStatus();
                String tmpi = null;
                // Progress statuses 1 to 4 map to the in-progress, await, completed and approach
                // labels. Any other status leaves tmpi null.
                switch (status) {
                    case 1:
                        tmpi = inProgressText;
                        break;
                    case 2:
                        tmpi = awaitText;
                        break;
                    case 3:
                        tmpi = completedText;
                        break;
                    case 4:
                        tmpi = approachText;
                }

                // Unknown statuses become an empty label, so appendItemInfo never receives null.
                if (tmpi == null) {
                    tmpi = "";
                }

                owner.appendItemInfo(msg, tmpi);
                break;
            }
            case 6:
                // Type 6 always appends the read label.
                owner.appendItemInfo(msg, owner.context.getString(R.string.readed));
        }

    }


}
