/*
 * Feeds a RecyclerView with order cards and lets the list be narrowed by a text query and a status
 * group. The constructor copies the source orders into filteredOrders, and every adapter callback
 * reads that copy. The Filter rebuilds the copy from the source list and publishes it, and
 * resetAndFilter restores the full list and reruns the last query. displayMode picks the card
 * layout, the search string used for matching and which texts are shown. cardType picks between
 * stage locations and freight with route income, and onBindViewHolder fills each card through the
 * shared formatter using setLocationInfo and setStatusText for the stage rows.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.model.reports.orders.OrderStatus;
import com.renrovel.mobile_terminal_4.model.reports.orders.RouteAnimationApi;
import com.renrovel.mobile_terminal_4.model.reports.orders.ReportOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class OrderAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Used to resolve colours, flag drawables by name and the formatter's labels.
     */
    @NonNull
    public final Context context;

    /**
     * Source list held by reference, not copied, so later changes to it show up on the next filter
     * run; it may be null when the adapter is built.
     */
    public final List<ReportOrder> orders;

    /**
     * The list actually displayed; it is final and is only cleared and refilled in place, so
     * getItem, getItemCount and binding always read the current contents.
     */
    @NonNull
    public final List<ReportOrder> filteredOrders;

    /**
     * Handed to every view holder created in onCreateViewHolder.
     */
    @NonNull
    public final OrderViewHolder.OrderClickListener listener;

    // 0 - all orders, 1 - in progress, 2 - pending, updated or delivered
    public int statusFilter = 0;

    /**
     * Supplies the localized labels and status colours used while binding.
     */
    @NonNull
    public final OrderTextFormatter helper;

    /**
     * Resolved once in the constructor and reused for every anomaly highlight.
     */
    @ColorInt
    public final int redColor;
    @ColorInt
    public final int grayColor;

    // 0 - normal cards, otherwise simple cards
    public int displayMode = 1;

    // 0 - stage locations, 1 - freight and route income
    public int cardType = 0;

    /**
     * Last query passed to performFiltering, kept so resetAndFilter can repeat it.
     */
    public CharSequence constraint;

    /**
     * A null orders list leaves the display empty, because filteredOrders then starts as an empty
     * list.
     */
    public OrderAdapter(@NonNull final Context context, final int displayMode,
                        @Nullable final List<ReportOrder> orders, @NonNull final OrderViewHolder.OrderClickListener listener) {
        this.context = context;
        this.orders = orders;
        if (this.orders != null) {
            filteredOrders = new ArrayList<>(orders);
        } else {
            filteredOrders = new ArrayList<>();
        }
        this.listener = listener;
        helper = new OrderTextFormatter(this.context);
        redColor = ContextCompat.getColor(this.context, R.color.red3);
        grayColor = ContextCompat.getColor(this.context, R.color.text_636363);
    }

    /**
     * Shows every source order at once, then rebuilds the filtered list with the saved query and
     * the current statusFilter; the narrowed list replaces it only when the filter publishes.
     */
    public void resetAndFilter() {
        filteredOrders.clear();
        filteredOrders.addAll(new ArrayList<>(orders));
        filter.filter(constraint);
    }

    /**
     * Метод для фильтрации заданий
     */
    public final Filter filter = new Filter() {

        // Adds each source order that passes both the text test and the status group test. With
        // status true the text test is skipped, which is how an empty query still applies a status
        // group. The query is lowercased by the caller but the search string is used as returned,
        // so a match needs the stored string to hold the lowercase text. Example: statusFilter 2
        // and query "ab" keep a DELIVERED order whose search string contains "ab" and drop an
        // IN_PROGRESS one. A statusFilter other than 0, 1 or 2 lets nothing through.
        public final void filterOrders(final List<ReportOrder> result, final String constraint, final boolean status) {
            for (final ReportOrder order : orders) {
                boolean containsStr = false;
                if (displayMode == 0) {
                    containsStr = order.getSearchStringAllNormal() != null && order.getSearchStringAllNormal().contains(constraint);
                } else {
                    containsStr = order.getSearchStringAllSmall() != null && order.getSearchStringAllSmall().contains(constraint);
                }
                if ((status || containsStr)
                        && ((statusFilter == 1 && order.getStatus() == OrderStatus.Status.IN_PROGRESS)
                        || (statusFilter == 2 && (order.getStatus() == OrderStatus.Status.UPDATED || order.getStatus() == OrderStatus.Status.PENDING || order.getStatus() == OrderStatus.Status.DELIVERED))
                        || statusFilter == 0)) {
                    result.add(order);
                }
            }
        }

        // Android calls this on the main thread after performFiltering finishes. It replaces the
        // displayed list and redraws every row.
        @Override
        public void publishResults(final CharSequence constraint, final FilterResults results) {
            filteredOrders.clear();
            if (results.values != null) {
                filteredOrders.addAll((Collection<ReportOrder>) results.values);
            }
            notifyDataSetChanged();
        }

        // Android runs this off the main thread. An empty or null query with statusFilter 0
        // returns all orders without calling filterOrders.
        @Override
        public FilterResults performFiltering(final CharSequence constraint) {
            // Stored before filtering so a later resetAndFilter reruns this same query.
            OrderAdapter.this.constraint = constraint;
            final List<ReportOrder> result = new ArrayList<>();
            if (constraint == null || constraint.length() == 0) {
                if (statusFilter == 0) {
                    result.addAll(orders);
                } else {
                    filterOrders(result, "", true);
                }
            } else {
                filterOrders(result, constraint.toString().toLowerCase(), false);
            }
            final FilterResults filterResults = new FilterResults();
            filterResults.values = result;
            return filterResults;
        }

    };


    /**
     * Returns null only when the displayed list is empty; otherwise an index outside the list
     * throws.
     */
    @Nullable
    public ReportOrder getItem(int index) {
        if (filteredOrders != null && filteredOrders.size() != 0) {
            return filteredOrders.get(index);
        }

        return null;
    }

    /**
     * Fills an address view with a country name and flag, or clears it when countryInfo is null.
     */
    public final void setLocationInfo(@Nullable final OrderTextFormatter.TextBuffer buffer,
                                 @NonNull final AppCompatTextView addressView, @Nullable final CountryInfo2 countryInfo) {
        // Cleared first so a recycled view never keeps the flag of a previous row.
        addressView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (countryInfo != null) {
            // Normal cards show the start name and simple cards the finish name.
            OrderTextFormatter.setTextAndAppend(buffer, addressView, displayMode == 0
                    ? countryInfo.getStartName() : countryInfo.getFinishName());
            if (countryInfo.getCode() != null) {
                // The flag is looked up by resource name, for example code "DE" gives "flag_de";
                // an id of 0 means no such drawable, so the view is left without an icon.
                @SuppressLint("DiscouragedApi") final int id = context.getResources().getIdentifier("flag_" + countryInfo.getCode().toLowerCase(), "drawable",
                        context.getPackageName());

                Drawable drawable = null;
                if (id != 0) {
                    drawable = context.getResources().getDrawable(id, null);
                }
                addressView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        } else {
            addressView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            OrderTextFormatter.setTextAndAppend(buffer, addressView, "");
        }
    }

    /**
     * Writes the time line under a stage row, choosing the text by the stage status.
     */
    public final void setStatusText(@Nullable final OrderTextFormatter.TextBuffer buffer, @Nullable final OrderStatus.Status status,
                               @NonNull final AppCompatTextView appCompatTextView, @NonNull final RouteAnimationApi task) {
        if (status == OrderStatus.Status.IN_PROGRESS || status == OrderStatus.Status.PENDING
                || status == OrderStatus.Status.UPDATED || status == OrderStatus.Status.DELIVERED
                || status == OrderStatus.Status.SAVED || status == OrderStatus.Status.CANCELED) {
            // For the six listed statuses with information present, the planned range is shown
            // only when a start exists. If the start is null the view keeps its old text.
            if (task.getInformation() != null) {
                final String label = helper.plannedLabel.concat(": ");
                Long start = task.getInformation().getStart();
                Long end = task.getInformation().getStop();
                if (start != null) {
                    if (end == null) {
                        // A missing stop becomes 0 before scaling, so the range still renders with
                        // only a start.
                        end = 0L;
                    }
                    // Both ends are multiplied by 1000 before formatting.
                    final String range = OrderTextFormatter.formatSecondsRange(true, start * 1000,
                            OrderTextFormatter.scaleSeconds(end, 1000));
                    OrderTextFormatter.setTextAndAppend(buffer, appCompatTextView, label.concat(range));
                }
            } else {
                appCompatTextView.setText("\u2014");
            }
        } else if (status == OrderStatus.Status.COMPLETED) {
            // Completed stages show the real end time, or only the label when that time is null.
            final String label = helper.completedLabel.concat(": ");
            Long completedTime = task.getRealTimeTo();
            OrderTextFormatter.setTextAndAppend(buffer, appCompatTextView, label.concat(completedTime != null ? OrderTextFormatter.formatDateTime(completedTime) : ""));
        } else {
            appCompatTextView.setText("\u2014");
        }
    }

    /**
     * Picks the layout from displayMode, so both card styles share one view holder class.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        @LayoutRes int res = displayMode == 0 ?
				R.layout.order_card_item_normal : R.layout.order_card_item_simple;
		View cardView = ViewInflater.inflate(parent, res, parent, false);
        return new OrderViewHolder(listener, cardView);
    }

    /**
     * Returning displayMode as the view type keeps holders built with one layout from being reused
     * after the mode changes.
     */
    @Override
    public int getItemViewType(final int position) {
        return displayMode;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final OrderViewHolder orderHolder = (OrderViewHolder) holder;
        if (filteredOrders != null) {
            final ReportOrder order = filteredOrders.get(position);

            // Status text and background are reset on every bind because holders are recycled.
            OrderTextFormatter.setTextAndAppend(null, orderHolder.getStatus(),
                    helper.getStatusLabel(order.getStatus()));
            orderHolder.getStatus().setBackgroundResource(OrderStatus.getStatusDrawable(order.getStatus()));

            OrderTextFormatter.setTextAndAppend(null, orderHolder.getTitle(), order.getOrderNameNo());

            // In normal mode the start line depends on the status; statuses not listed leave the
            // text unchanged.
            if (displayMode == 0) {
                if (order.getStatus() == OrderStatus.Status.IN_PROGRESS
                        || order.getStatus() == OrderStatus.Status.COMPLETED) {
                    OrderTextFormatter.setTextAndAppend(null, orderHolder.getStartInfo(), helper.startedLabel.concat(" ").concat(order.getRealTimeFromStr()));
                } else if (order.getStatus() == OrderStatus.Status.CANCELED) {
                    // For a cancelled order, a real start text longer than the one-character dash
                    // counts as "started". Otherwise the planned start is shown.
                    if (order.getRealTimeFromStr().length() > 1) {
                        OrderTextFormatter.setTextAndAppend(null, orderHolder.getStartInfo(), helper.startedLabel.concat(" ").concat(order.getRealTimeFromStr()));
                    } else {
                        OrderTextFormatter.setTextAndAppend(null, orderHolder.getStartInfo(), helper.plannedStartLabel.concat(" ").concat(order.getPlannedTimeFromStr()));
                    }
                } else if (order.getStatus() == OrderStatus.Status.PENDING
                        || order.getStatus() == OrderStatus.Status.UPDATED
                        || order.getStatus() == OrderStatus.Status.DELIVERED
                        || order.getStatus() == OrderStatus.Status.SAVED) {
                    OrderTextFormatter.setTextAndAppend(null, orderHolder.getStartInfo(), helper.plannedStartLabel.concat(" ").concat(order.getPlannedTimeFromStr()));
                }
            } else {
                // Simple cards show the real range for completed orders and the planned range
                // otherwise, each below its label.
                if (order.getStatus() == OrderStatus.Status.COMPLETED) {
                    OrderTextFormatter.setTextAndAppend(null, orderHolder.getStartInfo(), helper.realImplementationLabel.concat("\n").concat(order.getDateRangeRealStr()));
                } else {
                    OrderTextFormatter.setTextAndAppend(null, orderHolder.getStartInfo(), helper.plannedLabel.concat("\n").concat(order.getDateRangePlannedStr()));
                }
            }

            // Both colours are set on every bind so a recycled row loses an earlier red highlight.
            if (order.getStatus() == OrderStatus.Status.COMPLETED && order.getAnomaly()) {
                orderHolder.getStartInfo().setTextColor(redColor);
            } else {
                orderHolder.getStartInfo().setTextColor(grayColor);
            }

            if (cardType == 0) {
                // In simple mode the freight, route income and spacer are hidden in stage mode. In
                // normal mode their visibility is left as it is.
                if (displayMode == 1) {
                    orderHolder.getFreight().setVisibility(View.GONE);
                    orderHolder.getRouteIncome().setVisibility(View.GONE);
                    orderHolder.getSpaceLayout().setVisibility(View.GONE);
                }

                if (order.getStages() != null && order.getStages().size() > 0) {
                    // Stages are cast to RouteAnimationApi. The first stage is the start and the last is
                    // the finish. The finish row only appears when there are at least two stages.
                    final RouteAnimationApi firstTask = (RouteAnimationApi) order.getStages().get(0);
                    setLocationInfo(null, orderHolder.getLocationStartAddress(), firstTask.getAddress());
                    if (displayMode == 0) {
                        // The start icon is tinted by the first stage's status, and its time line
                        // turns red under the same anomaly rule as the start info.
                        ImageViewCompat.setImageTintList(orderHolder.getLocationStartImage(), helper.getStatusColor(firstTask.getStatus()));
                        setStatusText(null, firstTask.getStatus(), orderHolder.getLocationStartTime(), firstTask);
                        orderHolder.getLocationStartTime().setTextColor(order.getStatus() == OrderStatus.Status.COMPLETED && order.getAnomaly() ? redColor : grayColor);
                    }

                    if (order.getStages().size() > 1) {
                        final RouteAnimationApi lastTask = (RouteAnimationApi) order.getStages().get(order.getStages().size() - 1);
                        setLocationInfo(null, orderHolder.getLocationFinishAddress(), lastTask.getAddress());
                        // Simple cards toggle only the finish address. Normal cards toggle the
                        // whole finish layout, the icon tint and the time line.
                        if (displayMode != 0) {
                            orderHolder.getLocationFinishAddress().setVisibility(View.VISIBLE);
                        } else {
                            ImageViewCompat.setImageTintList(orderHolder.getLocationFinishImage(), helper.getStatusColor(lastTask.getStatus()));
                            orderHolder.getLocationFinishLayout().setVisibility(View.VISIBLE);
                            setStatusText(null, lastTask.getStatus(), orderHolder.getLocationFinishTime(), lastTask);
                            orderHolder.getLocationFinishTime().setTextColor(order.getStatus() == OrderStatus.Status.COMPLETED && order.getAnomaly() ? redColor : grayColor);
                            // The badge counts the stages between the first and last. Example: 5
                            // stages give "+3", while 2 stages hide it.
                            if (order.getStages().size() > 2) {
                                orderHolder.getBadgeLayout().setVisibility(View.VISIBLE);
                                orderHolder.getBadge().setText("+" + (order.getStages().size() - 2));
                            } else {
                                orderHolder.getBadgeLayout().setVisibility(View.GONE);
                            }
                        }
                    } else if (displayMode != 0) {
                        orderHolder.getLocationFinishAddress().setVisibility(View.GONE);
                    } else {
                        orderHolder.getLocationFinishLayout().setVisibility(View.GONE);
                    }
                } else {
                    // With no stages, both addresses are cleared. In normal mode the finish layout
                    // and the badge are hidden.
                    setLocationInfo(null, orderHolder.getLocationStartAddress(), null);
                    setLocationInfo(null, orderHolder.getLocationFinishAddress(), null);
                    if (displayMode == 0) {
                        orderHolder.getLocationFinishLayout().setVisibility(View.GONE);
                        orderHolder.getBadgeLayout().setVisibility(View.GONE);
                    }
                }
            } else if (cardType == 1) {
                // Freight mode clears both addresses, so no flag or name from stage mode stays on
                // a recycled card.
                setLocationInfo(null, orderHolder.getLocationStartAddress(), null);
                setLocationInfo(null, orderHolder.getLocationFinishAddress(), null);
                orderHolder.getFreight().setVisibility(View.VISIBLE);
                orderHolder.getRouteIncome().setVisibility(View.VISIBLE);
                orderHolder.getSpaceLayout().setVisibility(View.VISIBLE);
                OrderTextFormatter.setTextAndAppend(null, orderHolder.getFreight(), order.getFreightStr());
                OrderTextFormatter.setTextAndAppend(null, orderHolder.getRouteIncome(), order.getRouteIncomeStr());
            }

            // Vehicle and driver rows are hidden when absent rather than left with stale text.
            if (order.getVehicle() != null) {
                OrderTextFormatter.setTextAndAppend(null, orderHolder.getCarRegistrationNo(), order.getVehicle().name);
                orderHolder.getCarRegistrationNo().setVisibility(View.VISIBLE);
            } else {
                orderHolder.getCarRegistrationNo().setVisibility(View.GONE);
            }

            if (order.getDriver() != null) {
                OrderTextFormatter.setTextAndAppend(null, orderHolder.getDriverName(), order.getDriver().getFullName());
                orderHolder.getDriverName().setVisibility(View.VISIBLE);
            } else {
                orderHolder.getDriverName().setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null displayed list counts as no rows.
     */
    @Override
    public int getItemCount() {
        return filteredOrders == null ? 0 : filteredOrders.size();
    }

    /**
     * Always the same filter instance, so the saved query and statusFilter are shared with
     * resetAndFilter.
     */
    @NonNull
    @Override
    public Filter getFilter() {
        return filter;
    }

}
