/*
 * Shows the stages of an order as a list. Each row has a label plus either a text view or a status
 * view, filled from one OrderTask2. onCreateViewHolder inflates the row layout and wraps it in a
 * RecyclerAdapterHolder that gets the shared click listener; onBindViewHolder then fills it. The
 * list, formatter, listener and context are fixed at construction and shared by all rows, and a
 * null list is treated as empty. Which view a row shows depends on the first non-null field of the
 * task, checked in a fixed order.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.model.reports.orders.OrderTask2;
import com.renrovel.mobile_terminal_4.model.reports.orders.OrderTaskProgressStatus;

import java.util.List;

import pl.renrovel.seris_smart_gps.R;

/*
 * Adapter for task details recycler view.
 */
public class StageAdapter extends RecyclerView.Adapter {

    //values
    public final List<OrderTask2> stages;
    //common ref
    public final OrderTextFormatter iconBinder;
    /**
     * Handed to every RecyclerAdapterHolder this adapter creates. The adapter never calls it itself.
     */
    public final RecyclerAdapterHolder.StageClickListener viewHolderFactory;
    /**
     * Used only to look up flag drawables by name and to load them.
     */
    public final Context context;

    //ctor
    public StageAdapter(
            Context c,
            List<OrderTask2> stages,
            OrderTextFormatter iconBinder,
            RecyclerAdapterHolder.StageClickListener factory) {

        //save ref
        context = c;
        viewHolderFactory = factory;

        //save values
        this.stages = stages;

        //save icon binder
        this.iconBinder = iconBinder;
    }

    /**
     * Inflates without attaching to the parent, since the RecyclerView attaches the row itself;
     * every holder gets the same listener.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent,
            int viewType) {
        //get view
        View view = ViewInflater.inflate(parent, R.layout.item_order_stage_detail, parent, false);
        return new RecyclerAdapterHolder(viewHolderFactory, view);
    }

    /**
     * Holders are recycled, so the text and status views are hidden and the text view's drawables
     * cleared before each bind; otherwise a row could keep another stage's text, status or flag.
     * Only the first matching case applies, in the order text, non-empty spannable list, progress
     * status, address: a task with both text and an address shows only the text. A task with none
     * of them shows only its label.
     */
    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder,
            int position) {

        //check if data available
        if (stages != null) {
            //get task instance
            OrderTask2 task = stages.get(position);

            //title is static
            ((RecyclerAdapterHolder) holder)
                    .getLabel()
                    .setText(task.getLabel());

            //reset values
            ((RecyclerAdapterHolder) holder)
                    .getText()
                    .setVisibility(View.GONE);
            ((RecyclerAdapterHolder) holder)
                    .getStatus()
                    .setVisibility(View.GONE);
            ((RecyclerAdapterHolder) holder)
                    .getText()
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            //check task type
            if (task.getText() != null) {
                //label
                ((RecyclerAdapterHolder) holder)
                        .getText()
                        .setText(task.getText());
                //show
                (((RecyclerAdapterHolder) holder)
                        .getText())
                        .setVisibility(View.VISIBLE);
            }
            else if (task.getOrderSpannableList() != null &&
                    task.getOrderSpannableList().size() != 0) {
                //label
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // Sections are appended in list order; the combined content is passed to setText
                // as a plain String from toString().
                for (DetailSection section :
                        task.getOrderSpannableList()) {
                    //set builder
                    builder.append(section.getSpannableStringBuilder());
                }
                ((RecyclerAdapterHolder) holder)
                        .getText()
                        .setText(builder.toString());
                //show
                (((RecyclerAdapterHolder) holder)
                        .getText())
                        .setVisibility(View.VISIBLE);
            }
            else if (task.getProgressStatus() != null) {
                //set text
                OrderTextFormatter.setTextAndAppend(
                        null,
                        ((RecyclerAdapterHolder) holder)
                                .getStatus(),
                        iconBinder.getTaskStatusLabel(task.getProgressStatus()));
                //set drawable
                ((RecyclerAdapterHolder) holder)
                        .getStatus()
                        .setBackgroundResource(
                                OrderTaskProgressStatus.getProgressStatusDrawable(
                                        task.getProgressStatus()));
                //show
                (((RecyclerAdapterHolder) holder)
                        .getStatus())
                        .setVisibility(View.VISIBLE);
            }
            else if (task.getAddress() != null) {
                //add text and append
                OrderTextFormatter.setTextAndAppend(
                        null,
                        ((RecyclerAdapterHolder) holder)
                                .getText(),
                        task.getAddress().getCountryName());
                //flag, check
                if (task.getAddress().getCountryCode() != null) {
                    //get flag drawable id
                    int id = context
                            .getResources()
                            .getIdentifier(
                                    "flag_" +
                                            task.getAddress().getCountryCode().toLowerCase(),
                                    "drawable",
                                    context.getPackageName());
                    //get image
                    Drawable img;
                    // getIdentifier returns 0 when no drawable has that name. For example, a
                    // country code of "DE" is looked up as flag_de, and if no such resource exists
                    // img stays null and the text view gets no start drawable. A null country code
                    // skips the lookup, but the country name is still shown.
                    if (id != 0) {
                        img = context.getResources().getDrawable(id, null);
                    }
                    else {
                        img = null;
                    }
                    //set to text view
                    ((RecyclerAdapterHolder) holder)
                            .getText()
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    img,
                                    null,
                                    null, null);
                }
                //show
                (((RecyclerAdapterHolder) holder)
                        .getText())
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null list reports zero items, so RecyclerView binds no rows for it.
     */
    @Override
    public int getItemCount() {
        if (stages == null) {
            return 0;
        }
        else {
            return stages.size();
        }
    }
}
