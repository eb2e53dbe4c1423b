package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.renrovel.seris_smart_gps.R;

/**
 * Shows one switch row per EtollSentRecord, using one layout for every view type.
 */
public class CarListAdapter3 extends RecyclerView.Adapter {

    /**
     * Carries no methods and is only handed on to each view holder.
     */
    public interface Listener {

    }

    /**
     * Listener of the dialog that shows this list; onSelected closes that dialog.
     */
    public interface SelectionListener extends Listener {
        void onSelected();
    }

    public final List<EtollSentRecord> items;
    public final Listener listener;
    /**
     * When true, the switch shows getSend2EToll(); otherwise it shows getSend2SENT().
     */
    public final boolean useSecondState;


    public CarListAdapter3(List<EtollSentRecord> items, boolean useSecondState, Listener listener) {
        this.items = items;
        this.useSecondState = useSecondState;
        this.listener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // The view is inflated without attaching, because RecyclerView adds it to the parent
        // itself.
        View view = ViewInflater.inflate(parent, R.layout.item_car_list_switch, parent, false);
        return new EtollViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EtollViewHolder etollHolder = (EtollViewHolder) holder;
        if (items != null) {
            // The position indexes items directly, so the list must not change without notifying
            // the adapter.
            EtollSentRecord item = this.items.get(position);

            etollHolder.getName().setText(item.getName());
            etollHolder.getRegNo().setText(item.getRegNo());

            boolean sent = useSecondState
                    ? item.getSend2EToll()
                    : item.getSend2SENT();

            etollHolder.getEtollSwitch().setChecked(sent);
        }
    }

    // A flip of a row's switch by the user stores the new state of that vehicle's flag.
    public void toggleOnConfigChange(int position, CompoundButton view, boolean isChecked) {
        if (!view.isPressed()) return;
        EtollSentRecord item = items.get(position);
        SettingsFragment.toggleCarSetting(view.getContext(), useSecondState, view, isChecked, item, new ToggleCallback(item, isChecked));
    }

    // A tap on a row is passed to the dialog's listener.
    public void removeOnClick(int position, int from, int to, Object payload) {
        if (listener instanceof SelectionListener) ((SelectionListener) listener).onSelected();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
