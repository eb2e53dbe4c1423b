/*
 * Caches the views of one list row and passes row taps to a listener as the row's adapter
 * position; the adapter fills the cached views through the getters.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pl.renrovel.seris_smart_gps.R;

public class AccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View color;
    private final TextView name;
    private final TextView objectType;
    private final View messageCounterNotify;
    private final TextView messageCounter;
    private final VehicleListAdapter.VehicleListener callback;

    public AccountViewHolder(VehicleListAdapter.VehicleListener callback, View itemView) {
        super(itemView);
        this.callback = callback;
        // Registering on the item view makes the whole row clickable, with each tap handled by
        // onClick below.
        itemView.setOnClickListener(this);
        color = itemView.findViewById(R.id.accountState);
        name = (TextView) itemView.findViewById(R.id.accountName);
        objectType = (TextView) itemView.findViewById(R.id.accountRegistrationNo);
        messageCounterNotify = itemView.findViewById(R.id.msgNotLayout);
        // Looked up inside the notification layout rather than the whole row, so the counter must
        // sit within msgNotLayout.
        messageCounter = (TextView) messageCounterNotify.findViewById(R.id.msgsNotify);
    }

    public View getMessageCounterNotify() {
        return messageCounterNotify;
    }

    public TextView getName() {
        return name;
    }

    public TextView getObjectType() {
        return objectType;
    }

    public TextView getMessageCounter() {
        return messageCounter;
    }

    public View getColor() {
        return color;
    }

    @Override
    public void onClick(View v) {
        // With a null callback, taps do nothing.
        if (null != callback) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is no longer
            // bound, and that value is passed on unchanged.
            callback.onAccountClick(getAdapterPosition());
        }
    }
}
