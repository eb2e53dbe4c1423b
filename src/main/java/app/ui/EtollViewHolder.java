/*
 * Binds one e-toll row's views and turns its two user actions into adapter callbacks. A switch
 * flip goes to toggleOnConfigChange with the switch and its new state, and a row tap goes to
 * removeOnClick with zeros and null as its extra arguments. The adapter reads and fills the row
 * through the three view getters.
 */
package app.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import pl.renrovel.seris_smart_gps.R;

/**
 * Row holder for the e-toll list: a tap on the row and a flip of its switch are both passed to the
 * adapter with the row's adapter position.
 */
public class EtollViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private final TextView name;
    private final TextView regNo;
    private final SwitchCompat etollSwitch;

    /**
     * May be null, in which case both listeners ignore input.
     */
    private final CarListAdapter3 callback;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (callback != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being laid
            // out or removed, and the value is forwarded as is, so the adapter must handle -1.
            final int viewId = getAdapterPosition();
            Objects.requireNonNull(callback);
            callback.toggleOnConfigChange(viewId, compoundButton, b);
        }
    }

    public EtollViewHolder(View itemView, CarListAdapter3 callback) {
        super(itemView);

        name    = itemView.findViewById(R.id.etoll_main_txt);
        regNo   = itemView.findViewById(R.id.etoll_detail_txt);
        etollSwitch = itemView.findViewById(R.id.etoll_switch);
        // This listener also fires when code calls setChecked, such as while the adapter binds a
        // row, not only on user flips.
        etollSwitch.setOnCheckedChangeListener(this);

        itemView.setOnClickListener(this);

        this.callback = callback;
    }

    public TextView getRegNo() {
        return regNo;
    }

    public TextView getName() {
        return name;
    }

    public SwitchCompat getEtollSwitch() {
        return etollSwitch;
    }

    @Override
    public void onClick(View view) {
        if (callback != null) {
            final int viewId = getAdapterPosition();
            Objects.requireNonNull(callback);
            callback.removeOnClick(viewId, 0, 0, null);
        }
    }
}
