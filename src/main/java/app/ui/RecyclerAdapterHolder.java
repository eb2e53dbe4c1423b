/*
 * Holds one stage row's label, text and status views and forwards a click on the row to the
 * order-details builder. The holder registers itself as the row view's click listener. On a click
 * it passes the adapter's stage list, the row's current adapter position and the clicked view to
 * showStageActions.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import pl.renrovel.seris_smart_gps.R;

public class RecyclerAdapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final AppCompatTextView label;
    private final AppCompatTextView text;
    private final AppCompatTextView status;
    private final StageClickListener clickListener;

    /**
     * Views are looked up once here, so each row is bound without repeated findViewById calls.
     */
    public RecyclerAdapterHolder(StageClickListener clickListener, View view) {
        super(view);
        label        = view.findViewById(R.id.stageDetails_label);
        text         = view.findViewById(R.id.stageDetails_text);
        status       = view.findViewById(R.id.stageDetails_status);
        this.clickListener  = clickListener;
        // The holder is the row's click listener, so onClick below handles taps anywhere on the
        // row.
        view.setOnClickListener(this);
    }

    public AppCompatTextView getText() {
        return text;
    }

    public AppCompatTextView getStatus() {
        return status;
    }

    public AppCompatTextView getLabel() {
        return label;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, the click is ignored.
        if (clickListener != null) {
            // The position is read at click time, so it reflects the row's current place in the
            // adapter.
            int adapterPosition = getAdapterPosition();
            // The listener must be a PositionedRecyclerListener; any other StageClickListener fails
            // this cast.
            PositionedRecyclerListener handler = (PositionedRecyclerListener) clickListener;
            // Every handler kind forwards the click the same way
            switch (handler.position) {
                case 0: {
                    OrderDetailsBuilder controller = handler.builder;
                    RecyclerView recyclerView = handler.recyclerView;
                    // A null builder throws NullPointerException here, not inside
                    // showStageActions.
                    Objects.requireNonNull(controller);
                    // The RecyclerView's adapter must be a StageAdapter; its stages list is handed
                    // over whole together with the position.
                    controller.showStageActions(((StageAdapter) recyclerView.getAdapter()).stages,
                            adapterPosition, view);
                    break;
                }
                default: {
                    OrderDetailsBuilder controller = handler.builder;
                    RecyclerView recyclerView = handler.recyclerView;
                    Objects.requireNonNull(controller);
                    controller.showStageActions(((StageAdapter) recyclerView.getAdapter()).stages,
                            adapterPosition, view);
                    break;
                }
            }
        }
    }

    /**
     * A marker type with no methods; onClick only works with it by casting.
     */
    public interface StageClickListener {
    }
}
