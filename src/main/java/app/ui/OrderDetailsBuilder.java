/*
 * Fills an order-details dialog with data from a ReportOrder. showOrderDetails opens the dialog
 * and keeps its root view. bindOrderHeader then writes the order-level fields, and populateStages
 * adds one collapsible section per non-transitional stage plus one shared driver-actions section.
 * Each row is an OrderTask2 holding either plain text or styled DetailSection blocks, and a
 * StageAdapter renders those rows in a RecyclerView. The blocks are built with the append helpers,
 * which drop a line whose label or value is missing; most labels come from the nested settings map
 * through findSetting. showStageActions opens a second dialog that expands one tapped row.
 */
package app.ui;

import androidx.core.widget.ImageViewCompat;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.model.reports.orders.OrderStatus;
import com.renrovel.mobile_terminal_4.model.reports.orders.RouteAnimationApi;
import com.renrovel.mobile_terminal_4.model.reports.orders.OrderTask2;
import com.renrovel.mobile_terminal_4.model.reports.orders.OrderTaskProgressStatus;
import com.renrovel.mobile_terminal_4.model.reports.orders.RefrigerationMode;
import com.renrovel.mobile_terminal_4.model.reports.orders.ReportOrder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

/**
 * Holds the current dialog and its root view between calls, so the binding methods and the header
 * toggles all work on the dialog opened most recently.
 */
public class OrderDetailsBuilder {

    public final Context context;
    /**
     * Controls the freight line in the header: 0 hides it, 1 shows freight and route income, and
     * any other value leaves the view's visibility as inflated.
     */
    public final int profitMode;
    /**
     * Supplies the status labels for the order and its stages, and is also handed to every
     * StageAdapter.
     */
    public final OrderTextFormatter formatter;

    /**
     * Root of the current details dialog. bindOrderHeader, populateStages and the header toggles
     * look up every view through it, so showOrderDetails must set it before those run.
     */
    public View detailsView;
    /**
     * Latest details dialog, kept so that a later showOrderDetails or dismissDialog can close it.
     */
    public AlertDialog dialog;

    public OrderDetailsBuilder(Context context, int profitMode) {
        this.context = context;
        this.profitMode = profitMode;
        this.formatter = new OrderTextFormatter(context);
    }

    /**
     * Opens the details dialog, then binds the header and the stages into it. The completeListener
     * goes to both the button click handler and the cancel listener.
     */
    public void showOrderDetails(ReportOrder order, Map<String, ProfileSettings> actionProfiles, Map<String, Map<String, String>> obdStandardSettings, final Runnable completeListener) {
        MessageDialog dialogHelper = new MessageDialog();
        dialogHelper.showCustomLayoutDialog(
                context,
                R.layout.alertdialog_order_details,
                true,
                true,
                false,
                null,
                context.getString(R.string.close),
                null,
                null,
                new DialogClickHandler(this, dialogHelper, completeListener),
                null,
                null
        );

        // Captured before any binding, since bindOrderHeader and populateStages read every view
        // through detailsView.
        detailsView = dialogHelper.dialogView;

        // A dialog left over from an earlier call is dismissed before the reference is replaced,
        // so only the newest dialog stays tracked.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = dialogHelper.dialog;
        dialog.setOnCancelListener(new DialogCancelListener(this, dialogHelper, completeListener));

        // Header first, then the stages. Both rely on the detailsView assigned above.
        bindOrderHeader(order);
        populateStages(order, actionProfiles, obdStandardSettings);
    }

    /**
     * Setting the field to null after dismissing makes repeated calls do nothing.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Writes the order-level fields into the header views. A missing driver, vehicle or trailer
     * shows the dash placeholder instead of a name.
     */
    public final void bindOrderHeader(ReportOrder order) {
        OrderTextFormatter.setTextAndAppend(null, detailsView.findViewById(R.id.orderDetails_title), order.getOrderNameNo());

        AppCompatTextView status = detailsView.findViewById(R.id.orderDetails_status);
        OrderTextFormatter.setTextAndAppend(null, status, formatter.getStatusLabel(order.getStatus()));
        status.setBackgroundResource(OrderStatus.getStatusDrawable(order.getStatus()));

        OrderTextFormatter.setTextAndAppend(null, detailsView.findViewById(R.id.orderDetails_plannedImplTime), order.getDateRangePlannedStr());

        AppCompatTextView actualText = detailsView.findViewById(R.id.orderDetails_actualImplTime);
        OrderTextFormatter.setTextAndAppend(null, actualText, order.getDateRangeRealStr());
        // An anomalous order shows its actual time range in red. Otherwise the colour from the
        // layout stays.
        if (order.getAnomaly()) {
            actualText.setTextColor(ContextCompat.getColor(context, R.color.red3));
        }

        OrderTextFormatter.setTextAndAppend(null, detailsView.findViewById(R.id.orderDetails_driverText), order.getDriver() != null ? order.getDriver().getFullName() : "\u2014");
        OrderTextFormatter.setTextAndAppend(null, detailsView.findViewById(R.id.orderDetails_vehicleText), order.getVehicle() != null ? order.getVehicle().name : "\u2014");
        OrderTextFormatter.setTextAndAppend(null, detailsView.findViewById(R.id.orderDetails_trailerText), order.getTrailer() != null ? order.getTrailer().name : "\u2014");

        AppCompatTextView freightProfit = detailsView.findViewById(R.id.orderDetails_freightProfit);
        // With profitMode 1, freight "100" and route income "40" display as "100   40", joined by
        // three spaces.
        if (profitMode == 0) {
            freightProfit.setVisibility(View.GONE);
        } else if (profitMode == 1) {
            freightProfit.setVisibility(View.VISIBLE);
            OrderTextFormatter.setTextAndAppend(null, freightProfit, order.getFreightStr() + "   " + order.getRouteIncomeStr());
        }
    }

    /**
     * Clears the container and rebuilds it in two passes over the stages. The first pass adds a
     * header with its own RecyclerView for each non-transitional stage. The second adds a single
     * driver-actions header that holds one RecyclerView per such stage. Nothing is added when the
     * order has no stages. All headers share one toggle listener bound to the root ScrollView.
     */
    public final void populateStages(ReportOrder order, Map<String, ProfileSettings> actionProfiles, Map<String, Map<String, String>> obdStandardSettings) {
        ViewGroup containerLayout = detailsView.findViewById(R.id.orderDetails_containerLayout);
        // Removing the old children lets this method run again without duplicating sections.
        containerLayout.removeAllViews();

        if (order.getStages() != null && order.getStages().size() > 0) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ScrollView nestedScrollView = detailsView.findViewById(R.id.orderDetails_rootScrollLayout);
            StageToggleListener toggleListener = new StageToggleListener(nestedScrollView);

            String stageTitle = context.getString(R.string.stage) + " ";
            // segundario is the light text colour used on coloured headers, and texto is the dark
            // one used on the gray header.
            int segundario = ContextCompat.getColor(context, R.color.text_white);
            int texto = ContextCompat.getColor(context, R.color.text_222222);

            // Counts only non-transitional stages. For stages [normal, transitional, normal], the
            // headers read "<stage> 1" and "<stage> 2".
            int stageCounter = 1;
            for (RouteAnimationApi stage : order.getStages()) {
                if (!stage.getIsTransitional()) {
                    int headerBackgroundDrawable = R.drawable.background_rounded_gray_light;
                    int contentColor = texto;
                    // A NOT_READY stage keeps the light gray header with dark text. Every other
                    // status uses its status drawable with light text.
                    if (stage.getProgressStatus() != OrderTaskProgressStatus.ProgressStatus.NOT_READY) {
                        headerBackgroundDrawable = OrderTaskProgressStatus.getProgressStatusDrawable(stage.getProgressStatus());
                        contentColor = segundario;
                    }

                    // The rows are added below in the order the stage's RecyclerView will display
                    // them.
                    ViewGroup stageLayoutContainer = createStageHeader(layoutInflater, containerLayout, stageTitle + stageCounter, formatter.getTaskStatusLabel(stage.getProgressStatus()), headerBackgroundDrawable, contentColor, toggleListener);
                    RecyclerView stageRecyclerView = createStageRecycler(layoutInflater, containerLayout, stageLayoutContainer.findViewById(R.id.orderDetails_recyclerLayout));

                    ArrayList<OrderTask2> orderTasks = new ArrayList<>();

                    OrderTask2 orderTask2 = new OrderTask2(context.getString(R.string.stage));
                    orderTasks.add(orderTask2);
                    // The stage name comes from the action profile keyed by the stage's action
                    // type, otherwise the dash.
                    orderTask2.setText(resolveLabel(stage, actionProfiles, "\u2014"));

                    OrderTask2 orderTask4 = new OrderTask2(context.getString(R.string.state));
                    orderTasks.add(orderTask4);
                    // The state row carries the progress status instead of text, and StageAdapter
                    // decides how to draw it.
                    orderTask4.setProgressStatus(stage.getProgressStatus());

                    orderTask2 = new OrderTask2(context.getString(R.string.address), true);
                    orderTask2.setAddress(stage.getAddress());
                    orderTasks.add(orderTask2);

                    orderTask2 = new OrderTask2(context.getString(R.string.referenceNumber), true);
                    orderTasks.add(orderTask2);
                    if (stage.getReferenceNumbers() != null && !stage.getReferenceNumbers().isEmpty()) {
                        // Uses the list's toString form. For example, references A1 and B2 give
                        // "[A1, B2]", which becomes "A1, B2". An empty list never reaches this
                        // branch and gets the dash below.
                        String referenceString = stage.getReferenceNumbers().toString();
                        // Strip the brackets of the list's string form
                        if (referenceString.length() > 1) {
                            referenceString = referenceString.substring(1, referenceString.length() - 1);
                        } else {
                            referenceString = "";
                        }
                        orderTask2.setText(referenceString);
                    } else {
                        orderTask2.setText("\u2014");
                    }

                    orderTask2 = new OrderTask2(context.getString(R.string.description), true);
                    orderTasks.add(orderTask2);
                    // The description row collects the comment as a type-6 section and the
                    // attachments section. The attachments are also stored on the task, where
                    // showStageActions reads them for its count button.
                    if (stage.getInformation() != null) {
                        if (stage.getInformation().getComment() != null && !stage.getInformation().getComment().isEmpty()) {
                            SpannableStringBuilder spannableString = new SpannableStringBuilder();
                            spannableString.append(stage.getInformation().getComment());
                            orderTask2.addOrderSpannable(new DetailSection(spannableString, 6));
                        }
                        orderTask2.setAttachments(stage.getInformation().getAttachments());
                        buildAttachments(orderTask2, obdStandardSettings, stage.getInformation().getAttachments());
                    }
                    // When the task reports no section list (no comment and no attachments section
                    // were added), the row falls back to the dash.
                    if (orderTask2.getOrderSpannableList() == null) {
                        orderTask2.setText("\u2014");
                    }

                    orderTask4 = new OrderTask2(context.getString(R.string.plannedArrivalTime));
                    orderTasks.add(orderTask4);
                    if (stage.getInformation() != null) {
                        // The L suffix makes start times 1000 a long product, so even an int start
                        // above about 2,147,483 cannot overflow. stop is scaled by the same factor
                        // of 1000 through scaleSeconds.
                        String rangeString = OrderTextFormatter.formatSecondsRange(false, stage.getInformation().getStart() * 1000L, OrderTextFormatter.scaleSeconds(stage.getInformation().getStop(), 1000));
                        orderTask4.setText(rangeString);
                    } else {
                        orderTask4.setText("\u2014");
                    }

                    orderTask4 = new OrderTask2(context.getString(R.string.actualStartTime));
                    orderTasks.add(orderTask4);
                    // The actual start and finish rows show the dash whenever the date formatting
                    // yields null.
                    setDurationText(stage.getRealTimeFrom(), orderTask4);

                    orderTask4 = new OrderTask2(context.getString(R.string.actualFinishTime));
                    orderTasks.add(orderTask4);
                    setDurationText(stage.getRealTimeTo(), orderTask4);

                    orderTask2 = new OrderTask2(context.getString(R.string.driver), true);
                    orderTasks.add(orderTask2);
                    orderTask2.setText(stage.getDriver() != null ? stage.getDriver().getFullName() : "\u2014");

                    orderTask2 = new OrderTask2(context.getString(R.string.vehicle), true);
                    orderTasks.add(orderTask2);
                    orderTask2.setText(stage.getVehicle() != null ? stage.getVehicle().name : "\u2014");

                    // Stage recyclers pass 1 to PositionedRecyclerListener, while the
                    // driver-action recyclers below pass 0.
                    StageAdapter stageAdapter = new StageAdapter(context, orderTasks, formatter, new PositionedRecyclerListener(this, stageRecyclerView, 1));
                    stageRecyclerView.setAdapter(stageAdapter);

                    stageCounter++;
                }
            }

            // One shared header with an empty name and fixed gray styling, whatever the stage
            // statuses are.
            ViewGroup stageLayoutContainer = createStageHeader(layoutInflater, containerLayout, context.getString(R.string.driverActions), "", R.drawable.background_rounded_gray_light, ContextCompat.getColor(context, R.color.text_222222), toggleListener);
            ViewGroup orderDetails_recyclerLayout = stageLayoutContainer.findViewById(R.id.orderDetails_recyclerLayout);

            // Reset so that the driver-action titles number the stages exactly as the headers
            // above do.
            stageCounter = 1;
            for (RouteAnimationApi stage : order.getStages()) {
                if (!stage.getIsTransitional()) {
                    RecyclerView powerDoctorRecyclerView = createStageRecycler(layoutInflater, containerLayout, orderDetails_recyclerLayout);
                    // Every recycler after the first gets a top margin of 5 dp, converted to
                    // pixels with rounding: at density 2.0 that is (int)(10 + 0.5) = 10 px. The
                    // check runs before stageCounter is advanced on the title line below.
                    if (stageCounter > 1 && order.getStages().size() > 1) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) powerDoctorRecyclerView.getLayoutParams();
                        params.setMargins(0, (int) (5 * SettingsHolder.density + 0.5f), 0, 0);
                        powerDoctorRecyclerView.setLayoutParams(params);
                    }

                    ArrayList<OrderTask2> orderTaskDriverActions = new ArrayList<>();
                    // Post-increment: the title uses the current number, and the counter advances
                    // afterwards.
                    OrderTask2 orderTask = new OrderTask2(stageTitle + stageCounter++);
                    orderTaskDriverActions.add(orderTask);
                    orderTask.setText(resolveLabel(stage, actionProfiles, "\u2014"));

                    // Timeline rows in display order: drive-to start (column 4), await start (2),
                    // stage start (1), and stage finish (1 with isStartTime false).
                    addDetailRow(true, 4, stage, context.getString(R.string.driveToStage), orderTaskDriverActions);
                    addDetailRow(true, 2, stage, context.getString(R.string.await), orderTaskDriverActions);
                    addDetailRow(true, 1, stage, context.getString(R.string.beginStage), orderTaskDriverActions);
                    addDetailRow(false, 1, stage, context.getString(R.string.finishedStage), orderTaskDriverActions);

                    OrderTask2 driverDataOrderTask = new OrderTask2(context.getString(R.string.informationsFromDriver), true);
                    orderTaskDriverActions.add(driverDataOrderTask);

                    // Without driver information the row shows only the dash. Otherwise each block
                    // that is present is added as a DetailSection with its own type number: fuel
                    // 0, cost 1, unload 2, load 3, attachments 4, breakdown 5, presence 6, trade
                    // 7, questions 8.
                    if (stage.getDriverInformations() != null) {
                        driverDataOrderTask.setAttachments(stage.getDriverInformations().getAttachments());

                        TrailerInfo trailerInfo = stage.getDriverInformations().getFuel();
                        if (trailerInfo != null) {
                            // The fuel block is built only when defaultSettings has a non-empty
                            // "fuel" entry. A missing outer map, inner map or key leaves the title
                            // empty, and the whole block is skipped.
                            String fuelTitle = "";
                            if (obdStandardSettings != null && !obdStandardSettings.isEmpty()) {
                                Map<String, String> defaultSettings = obdStandardSettings.get("defaultSettings");
                                if (defaultSettings != null && !defaultSettings.isEmpty()) {
                                    fuelTitle = defaultSettings.get("fuel");
                                    if (fuelTitle == null) {
                                        fuelTitle = "";
                                    }
                                }
                            }
                            if (!fuelTitle.isEmpty()) {
                                SpannableStringBuilder spannableString = new SpannableStringBuilder();
                                addTitle(spannableString, fuelTitle + ": " + "\n");
                                // The amount line takes its unit text from the messages_status
                                // entry "id_l". With amount 12.5 and unit text "u", it appends
                                // bold "Amount: " then "12.5 u" and a newline. A null amount drops
                                // the line.
                                appendLabelValue(spannableString, findSetting(obdStandardSettings, "defaultSettings", "amount"), formatAmount(trailerInfo.getAmount()), findSetting(obdStandardSettings, "messages_status", "id_l"), "\n");
                                appendAmount(spannableString, findSetting(obdStandardSettings, "defaultSettings", "totalCost"), trailerInfo.getTotalCost(), "\n");
                                appendAmount(spannableString, findSetting(obdStandardSettings, "defaultSettings", "costPerL"), trailerInfo.getCostPerL(), "\n");
                                appendAmount(spannableString, findSetting(obdStandardSettings, "defaultSettings", "costPerUnit"), trailerInfo.getCostPerUnit(), "\n");
                                // Station, payment type and fuel type are keys into
                                // messages_status. A key with no entry there, or a null key, drops
                                // that line.
                                appendLabelValue(spannableString, findSetting(obdStandardSettings, "defaultSettings", "station"), findSetting(obdStandardSettings, "messages_status", trailerInfo.getStationKey()), null, "\n");
                                appendLabelValue(spannableString, findSetting(obdStandardSettings, "defaultSettings", "paymentType"), findSetting(obdStandardSettings, "messages_status", trailerInfo.getPaymentKey()), null, "\n");
                                appendLabelValue(spannableString, findSetting(obdStandardSettings, "defaultSettings", "type"), findSetting(obdStandardSettings, "messages_status", trailerInfo.getTypeKey()), null, "\n");
                                driverDataOrderTask.addOrderSpannable(new DetailSection(spannableString, 0));
                            }
                        }

                        // The cost block mirrors the fuel block: it is gated on the "cost" title
                        // and stored as type 1. It has a free-text cost name and no per-litre
                        // line.
                        CostInfo costInfo = stage.getDriverInformations().getCost();
                        if (costInfo != null) {
                            String costTitle = "";
                            if (obdStandardSettings != null && !obdStandardSettings.isEmpty()) {
                                Map<String, String> defaultSettings = obdStandardSettings.get("defaultSettings");
                                if (defaultSettings != null && !defaultSettings.isEmpty()) {
                                    costTitle = defaultSettings.get("cost");
                                    if (costTitle == null) {
                                        costTitle = "";
                                    }
                                }
                            }

                            if (!costTitle.isEmpty()) {
                                SpannableStringBuilder spannableString = new SpannableStringBuilder();
                                addTitle(spannableString, costTitle + ": " + "\n");
                                appendLabelValue(spannableString, findSetting(obdStandardSettings, "defaultSettings", "amount"), formatAmount(costInfo.getAmount()), findSetting(obdStandardSettings, "messages_status", "id_l"), "\n");
                                appendAmount(spannableString, findSetting(obdStandardSettings, "defaultSettings", "totalCost"), costInfo.getTotalCost(), "\n");
                                appendAmount(spannableString, findSetting(obdStandardSettings, "defaultSettings", "costPerUnit"), costInfo.getCostPerUnit(), "\n");
                                appendLabelValue(spannableString, findSetting(obdStandardSettings, "defaultSettings", "costName"), costInfo.getCostName(), null, "\n");
                                appendLabelValue(spannableString, findSetting(obdStandardSettings, "defaultSettings", "paymentType"), findSetting(obdStandardSettings, "messages_status", costInfo.getPaymentKey()), null, "\n");
                                driverDataOrderTask.addOrderSpannable(new DetailSection(spannableString, 1));
                            }
                        }

                        // Load and unload blocks share buildCargoText. The type argument, 3 or 2,
                        // picks the title key and becomes the section type.
                        buildCargoText(driverDataOrderTask, obdStandardSettings, stage.getDriverInformations().getLoad(), 3);
                        buildCargoText(driverDataOrderTask, obdStandardSettings, stage.getDriverInformations().getUnload(), 2);
                        CargoInfo cargoInfo = stage.getDriverInformations().getTrade();
                        // The trade block takes its title and labels from string resources. Unlike
                        // the settings-titled blocks, it is added whenever trade data exists.
                        if (cargoInfo != null) {
                            SpannableStringBuilder spannableString = new SpannableStringBuilder();
                            addTitle(spannableString, context.getString(R.string.trade) + ": " + "\n");
                            appendLabelValue(spannableString, context.getString(R.string.name), cargoInfo.getCargoName(), null, "\n");
                            appendNumberedItems(spannableString, obdStandardSettings, context.getString(R.string.receiptOfGoods), cargoInfo.getLoad());
                            appendNumberedItems(spannableString, obdStandardSettings, context.getString(R.string.returnTheGoods), cargoInfo.getUnload());
                            driverDataOrderTask.addOrderSpannable(new DetailSection(spannableString, 7));
                        }

                        List<QuestionAnswer> questions = stage.getDriverInformations().getQuestions();
                        // Only questions with a non-null answer are listed. A non-null list with
                        // no answers still adds a section that contains only the title.
                        if (questions != null) {
                            SpannableStringBuilder spannableString = new SpannableStringBuilder();
                            addTitle(spannableString, context.getString(R.string.OwnContentOfTheQuestion) + ": " + "\n");
                            for (QuestionAnswer question : questions) {
                                if (question.getAnswer() != null) {
                                    appendLabelValue(spannableString, question.getQuestion(), question.getAnswer() ? context.getString(R.string.yes) : context.getString(R.string.no), null, "\n");
                                }
                            }
                            driverDataOrderTask.addOrderSpannable(new DetailSection(spannableString, 8));
                        }

                        BreakdownInfo breakdownInfo = stage.getDriverInformations().getBreakdown();
                        // The breakdown block needs the "breakdown" title. Its delay, can-continue
                        // and description lines each drop out when their label or value is
                        // missing.
                        if (breakdownInfo != null) {
                            String breakdownTitle = "";
                            if (obdStandardSettings != null && !obdStandardSettings.isEmpty()) {
                                Map<String, String> defaultSettings = obdStandardSettings.get("defaultSettings");
                                if (defaultSettings != null && !defaultSettings.isEmpty()) {
                                    breakdownTitle = defaultSettings.get("breakdown");
                                    if (breakdownTitle == null) {
                                        breakdownTitle = "";
                                    }
                                }
                            }
                            if (!breakdownTitle.isEmpty()) {
                                SpannableStringBuilder spannableString = new SpannableStringBuilder();
                                addTitle(spannableString, breakdownTitle + ": " + "\n");
                                appendLabelValue(spannableString, findSetting(obdStandardSettings, "defaultSettings", "suggestedDelay"), formatDuration(breakdownInfo.getSuggestedDelay()), null, "\n");
                                appendBooleanLabel(spannableString, findSetting(obdStandardSettings, "defaultSettings", "canContinue"), breakdownInfo.getCanContinue(), "\n");
                                appendLabelValue(spannableString, findSetting(obdStandardSettings, "defaultSettings", "description"), breakdownInfo.getDescription(), null, "\n");

                                driverDataOrderTask.addOrderSpannable(new DetailSection(spannableString, 5));
                            }
                        }

                        // Added after the other driver blocks, so the attachments section comes
                        // last among them, before presence.
                        buildAttachments(driverDataOrderTask, obdStandardSettings, stage.getDriverInformations().getAttachments());

                        // Presence is shown as raw text with no label, under the configured
                        // "isPresent" title, and shares section type 6 with the stage comment.
                        String isPresent = stage.getDriverInformations().getPresence();
                        if (isPresent != null) {
                            String presence = "";
                            if (obdStandardSettings != null && !obdStandardSettings.isEmpty()) {
                                Map<String, String> defaultSettings = obdStandardSettings.get("defaultSettings");
                                if (defaultSettings != null && !defaultSettings.isEmpty()) {
                                    presence = defaultSettings.get("isPresent");
                                    if (presence == null) {
                                        presence = "";
                                    }
                                }
                            }
                            if (!presence.isEmpty()) {
                                SpannableStringBuilder spannableString = new SpannableStringBuilder();
                                addTitle(spannableString, presence + ": " + "\n");
                                appendLabelValue(spannableString, null, isPresent, null, "\n");
                                driverDataOrderTask.addOrderSpannable(new DetailSection(spannableString, 6));
                            }
                        }
                    } else {
                        driverDataOrderTask.setText("\u2014");
                    }

                    StageAdapter stageAdapter = new StageAdapter(context, orderTaskDriverActions, formatter, new PositionedRecyclerListener(this, powerDoctorRecyclerView, 0));
                    powerDoctorRecyclerView.setAdapter(stageAdapter);
                }
            }
        }
    }

    /**
     * Inflates one header-plus-content block into the container, colours it and sets its texts.
     * The block starts collapsed, and the button's tag is set to 0 so that the first click expands
     * it.
     */
    public final ViewGroup createStageHeader(LayoutInflater layoutInflater, ViewGroup containerLayout, String orderDetails_stageNumber, String orderDetails_stageName, int headerBackgroundDrawable, int contentColor, StageToggleListener stageToggleListener) {
        ViewGroup stageLayoutContainer = (ViewGroup) layoutInflater.inflate(R.layout.order_stage_list, containerLayout, false);
        containerLayout.addView(stageLayoutContainer);

        AppCompatImageButton moreImage = stageLayoutContainer.findViewById(R.id.orderDetails_stageMoreImage);
        // The button's tag holds the stage state: 0 collapsed, 1 expanded
        moreImage.setTag(0);

        View orderDetails_stageLayout = stageLayoutContainer.findViewById(R.id.orderDetails_stageLayout);
        orderDetails_stageLayout.setBackgroundResource(headerBackgroundDrawable);
        ImageViewCompat.setImageTintList(moreImage, ColorStateList.valueOf(contentColor));
        // Code 1 takes the collapse branch with no listener, which matches the tag of 0 set above.
        animateStageToggle(false, 1, orderDetails_stageLayout, moreImage, null);

        moreImage.setOnClickListener(stageToggleListener);
        AppCompatTextView number = stageLayoutContainer.findViewById(R.id.orderDetails_stageNumber);
        number.setTextColor(contentColor);
        number.setText(orderDetails_stageNumber);
        AppCompatTextView stageName = stageLayoutContainer.findViewById(R.id.orderDetails_stageName);
        stageName.setTextColor(contentColor);
        stageName.setText(orderDetails_stageName);
        return stageLayoutContainer;
    }

    /**
     * Returns the profile name for the task's action type. It returns fallback when the map is
     * null, lacks the key, maps the key to null, or the profile has no name.
     */
    public final String resolveLabel(RouteAnimationApi task, Map<String, ProfileSettings> actionProfiles, String fallback) {
        String label = fallback;
        if (actionProfiles != null && actionProfiles.containsKey(task.getActionTypeId())) {
            ProfileSettings actionProfile = actionProfiles.get(task.getActionTypeId());
            if (actionProfile != null && actionProfile.getName() != null) {
                label = actionProfile.getName();
            }
        }
        return label;
    }

    /**
     * Click handler shared by all stage headers. The clicked button's tag decides whether this
     * click expands or collapses the stage.
     */
    public class StageToggleListener implements View.OnClickListener {

        public final ScrollView scrollView;

        public StageToggleListener(ScrollView scrollView) {
            this.scrollView = scrollView;
        }

        @Override
        public void onClick(View view) {
            // The tag is read before it is flipped at the end of the method, so a tag of 0
            // (collapsed) leads to expanding, and the tag then becomes 1.
            int code = (Integer) view.getTag();
            // The content layout is found through the button's parent, so the button and
            // orderDetails_stageLayout must share a direct parent in the stage layout.
            final ViewGroup stageLayout = ((ViewGroup) view.getParent()).findViewById(R.id.orderDetails_stageLayout);
            animateStageToggle(true, code, stageLayout, (AppCompatImageButton) view, new Runnable() {
                @Override
                public void run() {
                    // animateStageToggle passes this callback only on the expand branch. So
                    // ActionRunnable is posted to the main thread, 50 ms later, only after
                    // expansions.
                    new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(StageToggleListener.this, stageLayout), 50L);
                }
            });
            // XOR with 1 flips the tag between 0 and 1.
            view.setTag(code ^ 1);
        }
    }

    /**
     * Code 0 expands the layout to the height of the dimen resource with an accelerate
     * interpolator and rotates the button from 0 to 180 degrees. Any other code collapses with a
     * decelerate interpolator and rotates back from 180 to 0. Only the expand call receives the
     * listener.
     */
    public final void animateStageToggle(boolean notify, int code, View contentLayout, AppCompatImageButton moreButton, Runnable listener) {
        ViewAnimator viewAnimator = new ViewAnimator();
        int fromDegrees = 0;
        int toDegrees = 180;
        if (code == 0) {
            int targetHeight = (int) context.getResources().getDimension(R.dimen.temperatureAlarmAdditionalCondHeight);
            viewAnimator.expand(contentLayout, notify, new AccelerateInterpolator(), targetHeight, 30, listener);
        } else {
            int targetHeight = (int) context.getResources().getDimension(R.dimen.temperatureAlarmAdditionalCondHeight);
            viewAnimator.collapse(contentLayout, notify, new DecelerateInterpolator(), targetHeight, 30, false, null);
            fromDegrees = 180;
            toDegrees = 0;
        }

        viewAnimator.rotate(moreButton, false, fromDegrees, toDegrees, 30);
    }

    /**
     * Inflates a RecyclerView, using containerLayout only for its layout params, and attaches it
     * to the given recycler layout as a vertical list with a divider.
     */
    public final RecyclerView createStageRecycler(LayoutInflater layoutInflater, ViewGroup containerLayout, ViewGroup orderDetails_recyclerLayout) {
        RecyclerView recyclerView = (RecyclerView) layoutInflater.inflate(R.layout.order_stage_list_recycler, containerLayout, false);
        orderDetails_recyclerLayout.addView(recyclerView);
        // No item animator and no nested scrolling: the list sits inside the dialog's ScrollView,
        // which does the scrolling.
        recyclerView.setItemAnimator(null);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        Drawable recycleViewDrawable = context.getDrawable(R.drawable.recycle_view_divider);
        DividerItemDecoration recycleViewDivider = new DividerItemDecoration(recycleViewDrawable, 0);
        recyclerView.addItemDecoration(recycleViewDivider);

        return recyclerView;
    }

    /**
     * Adds one row with the start or stop time of one task-log range: column 1 is the stage range,
     * 2 the await range and 4 the drive-to range. Any other column, a missing task log or a
     * missing range leaves value null, and the row then shows whatever setDurationText gives for
     * it.
     */
    public final void addDetailRow(boolean isStartTime, int taskLogColumn, RouteAnimationApi task, String title, List<OrderTask2> orderTasks) {
        Long value = null;
        if (task.getTaskLog() != null) {
            switch (taskLogColumn) {
                case 1:
                    if (task.getTaskLog().getStageRange() != null) {
                        value = isStartTime ? task.getTaskLog().getStageRange().getStart() : task.getTaskLog().getStageRange().getStop();
                    }
                    break;
                case 2:
                    if (task.getTaskLog().getAwaitRange() != null) {
                        value = isStartTime ? task.getTaskLog().getAwaitRange().getStart() : task.getTaskLog().getAwaitRange().getStop();
                    }
                    break;
                case 4:
                    if (task.getTaskLog().getDriveToRange() != null) {
                        value = isStartTime ? task.getTaskLog().getDriveToRange().getStart() : task.getTaskLog().getDriveToRange().getStop();
                    }
                    break;
            }
        }

        OrderTask2 orderTask4 = new OrderTask2(title);
        orderTasks.add(orderTask4);
        setDurationText(value, orderTask4);
    }

    /**
     * Appends the title as bold, title-sized black text. Callers add the trailing ": " and the
     * newline themselves.
     */
    public final void addTitle(SpannableStringBuilder spannableString, String title) {
        SpannableString titleSpannable = new SpannableString(title);
        titleSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSpannable.setSpan(new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.phoneCallTitleFont)), 0, titleSpannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        titleSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_black)), 0, titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.append(titleSpannable);
    }

    /**
     * Adds a type-4 section that lists the file names one per line, and returns its builder. It
     * returns null and adds nothing when the list is empty or no "attachments" title is
     * configured.
     */
    public final SpannableStringBuilder buildAttachments(OrderTask2 orderTask2, Map<String, Map<String, String>> obdStandardSettings, List<Attachment> attachments) {
        SpannableStringBuilder spannableString2 = null;
        if (attachments != null && attachments.size() > 0) {
            String attachmentTitle = "";
            if (obdStandardSettings != null && !obdStandardSettings.isEmpty()) {
                Map<String, String> defaultSettings = obdStandardSettings.get("defaultSettings");
                if (defaultSettings != null && !defaultSettings.isEmpty()) {
                    attachmentTitle = defaultSettings.get("attachments");
                    if (attachmentTitle == null) {
                        attachmentTitle = "";
                    }
                }
            }
            if (!attachmentTitle.isEmpty()) {
                spannableString2 = new SpannableStringBuilder();
                addTitle(spannableString2, attachmentTitle + ": ");

                // The copy is taken before the newline, so the section title is only the bold
                // "Title: " part. showStageActions displays that title instead of the file list.
                SpannableStringBuilder cloneStringBuilder = new SpannableStringBuilder(spannableString2);

                spannableString2.append("\n");
                DetailSection orderSpannable = new DetailSection(spannableString2, 4);
                orderTask2.addOrderSpannable(orderSpannable);
                orderSpannable.setTitle(cloneStringBuilder);

                // The file names are appended after the section has been registered with this
                // builder.
                for (Attachment attachment : attachments) {
                    spannableString2.append(attachment.getFileName() + "\n");
                }
            }
        }
        return spannableString2;
    }

    /**
     * Builds a load block (dataType 3) or an unload block (any other value), using the matching
     * settings title, and registers it with dataType as its section type. It returns the builder,
     * or null when the item is null or no title is configured.
     */
    public final SpannableStringBuilder buildCargoText(OrderTask2 orderTask2, Map<String, Map<String, String>> obdStandardSettings, CargoItem cargoItem, int dataType) {
        SpannableStringBuilder spannableString2 = null;
        if (cargoItem != null) {
            String name = dataType == 3 ? "load" : "unload";
            String cargoTitle = "";
            if (obdStandardSettings != null && !obdStandardSettings.isEmpty()) {
                Map<String, String> defaultSettings = obdStandardSettings.get("defaultSettings");
                if (defaultSettings != null && !defaultSettings.isEmpty()) {
                    cargoTitle = defaultSettings.get(name);
                    if (cargoTitle == null) {
                        cargoTitle = "";
                    }
                }
            }
            if (!cargoTitle.isEmpty()) {
                spannableString2 = new SpannableStringBuilder();
                addTitle(spannableString2, cargoTitle + ": " + "\n");
                appendLabelValue(spannableString2, findSetting(obdStandardSettings, "defaultSettings", "cargoName"), cargoItem.getCargoName(), null, "\n");
                appendLabelValue(spannableString2, findSetting(obdStandardSettings, "defaultSettings", "amount"), formatAmount(cargoItem.getAmount()), findSetting(obdStandardSettings, "messages_status", cargoItem.getUnit()), "\n");
                // The per-quantity lines reuse the block title as their label and are numbered
                // only when there are several.
                appendNumberedItems(spannableString2, obdStandardSettings, cargoTitle, cargoItem.getAmmounts());
                // Refrigeration lines appear only when refrigeration data exists. Each thermometer
                // line also needs its reading and gets "°C" appended, so -18.5 shows as "-18.5°C".
                if (cargoItem.getRefrigeration() != null) {
                    appendLabelValue(spannableString2, context.getString(R.string.chiller), RefrigerationMode.getRefrigerationModeLabel(cargoItem.getRefrigeration().getRefrigerationMode()), null, "\n");
                    if (cargoItem.getRefrigeration().getThermometr() != null) {
                        appendLabelValue(spannableString2, context.getString(R.string.thermometer), formatAmount(cargoItem.getRefrigeration().getThermometr()) + "°C", null, "\n");
                    }
                    appendLabelValue(spannableString2, context.getString(R.string.chiller2), RefrigerationMode.getRefrigerationModeLabel(cargoItem.getRefrigeration().getRefrigerationMode2()), null, "\n");
                    if (cargoItem.getRefrigeration().getThermometr2() != null) {
                        appendLabelValue(spannableString2, context.getString(R.string.thermometer2), formatAmount(cargoItem.getRefrigeration().getThermometr2()) + "°C", null, "\n");
                    }
                }
                appendBooleanLabel(spannableString2, findSetting(obdStandardSettings, "defaultSettings", "isADR"), cargoItem.getIsADR(), "\n");
                appendLabelValue(spannableString2, findSetting(obdStandardSettings, "defaultSettings", "waitTime"), formatDuration(cargoItem.getWaitTime()), null, "\n");

                DetailSection orderSpannable = new DetailSection(spannableString2, dataType);
                orderTask2.addOrderSpannable(orderSpannable);
            }
        }
        return spannableString2;
    }

    /**
     * Opens a detail dialog for the tapped row at layoutPosition. It opens only when the row
     * allows a dialog and its displayed text is neither empty nor the dash. The dialog title
     * copies the row's label text.
     */
    public final void showStageActions(List<OrderTask2> orderTasks, int layoutPosition, View stage) {
        if (orderTasks != null && !orderTasks.isEmpty()) {
            String text = ((AppCompatTextView) stage.findViewById(R.id.stageDetails_text)).getText().toString();
            OrderTask2 orderTask2 = orderTasks.get(layoutPosition);
            if (orderTask2.isCanShowDialog() && !text.equals("\u2014") && !text.isEmpty()) {
                MessageDialog dialogHelper = new MessageDialog();
                dialogHelper.showCustomLayoutDialog(context, R.layout.alertdialog_driver_actions, true, true, false, null, context.getString(R.string.close), null, null, null, null, null);

                View dialogView = dialogHelper.dialogView;
                AppCompatTextView title = dialogView.findViewById(com.google.firebase.R.id.title);
                title.setText(((AppCompatTextView) stage.findViewById(R.id.stageDetails_label)).getText().toString());
                ViewGroup containerLayout = dialogView.findViewById(R.id.orderDetails_containerLayout);

                // A row with no sections shows its plain text centred.
                if (orderTask2.getOrderSpannableList() == null || orderTask2.getOrderSpannableList().size() == 0) {
                    addTextView(containerLayout, null, text, Gravity.CENTER_HORIZONTAL);
                } else {
                    for (DetailSection orderSpannable : orderTask2.getOrderSpannableList()) {
                        // A type-4 (attachments) section shows only its title, followed by an
                        // underlined count button when the task holds attachments. Every other
                        // section is shown whole and centred.
                        if (orderSpannable.getStageType() == 4) {
                            addTextView(containerLayout, orderSpannable.getTitle(), null, Gravity.START);
                            if (orderTask2.getAttachments() != null && orderTask2.getAttachments().size() != 0) {
                                AppCompatTextView orderAttachmentButton = (AppCompatTextView) LayoutInflater.from(context).inflate(R.layout.order_attachments, null, false);
                                containerLayout.addView(orderAttachmentButton);

                                int amount = orderTask2.getAttachments().size();
                                int result = 0;

                                // Picks the plural form: 1 gives file, 2 to 4 give files2, and
                                // everything else gives files. So 3 attachments read "3 " plus the
                                // files2 string, and 7 use files.
                                switch (amount) {
                                    case 0: {
                                        result = R.string.files;
                                        break;
                                    }
                                    case 1: {
                                        result = R.string.file;
                                        break;
                                    }
                                    case 2:
                                    case 3:
                                    case 4: {
                                        result = R.string.files2;
                                        break;
                                    }
                                    default:
                                        result = R.string.files;
                                        break;
                                }

                                String attachmentQuantity = context.getString(result);
                                String text2 = amount + " " + attachmentQuantity;
                                SpannableString content = new SpannableString(text2);
                                content.setSpan(new UnderlineSpan(), 0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                orderAttachmentButton.setText(new SpannableString(content));

                                orderAttachmentButton.setOnClickListener(new ActionClickListener(this, orderTask2));
                            }
                        } else {
                            addTextView(containerLayout, orderSpannable.getSpannableStringBuilder(), null, Gravity.CENTER_HORIZONTAL);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns obdStandardSettings[key][name]. It returns null instead of an empty string when the
     * map, the inner map, the name or the entry is missing or empty, so the append helpers drop
     * that line.
     */
    public final String findSetting(Map<String, Map<String, String>> obdStandardSettings, String key, String name) {
        String value = "";
        if (obdStandardSettings != null && !obdStandardSettings.isEmpty() && name != null) {
            Map<String, String> defaultSettings = obdStandardSettings.get(key);
            if (defaultSettings != null && !defaultSettings.isEmpty()) {
                value = defaultSettings.get(name);
                if (value == null) {
                    value = "";
                }
            }
        }
        return value.isEmpty() ? null : value;
    }

    /**
     * Appends one line per Quantity element. Other element types are skipped, but they still
     * advance the numbering. Two quantities are labelled "1) title" and "2) title", while a single
     * one is labelled just "title".
     */
    public final void appendNumberedItems(SpannableStringBuilder spannableString, Map obdStandardSettings, String itemTitle, List list) {
        if (list != null && !list.isEmpty()) {
            boolean counting = list.size() > 1;
            int position = 0;
            for (Object item : list) {
                position++;
                // An exact class comparison, so subclasses of Quantity are skipped as well.
                if (item.getClass() == Quantity.class) {
                    Quantity quantity = (Quantity) item;
                    appendLabelValue(spannableString, counting ? position + ") " + itemTitle : itemTitle, formatAmount(quantity.getAmount()), findSetting(obdStandardSettings, "messages_status", quantity.getUnit()), "\n");
                }
            }
        }
    }

    /**
     * Appends "label: amount" followed by the currency symbol, but only when the label, the value
     * and its formatted amount all exist. With no currency, only the number is shown, for example
     * bold "Total: " then "12.5" and the spacer.
     */
    public final void appendAmount(SpannableStringBuilder spannableString, String label, Amount value, String appendText) {
        if (label != null && value != null) {
            String labelText = label + ": ";
            String amountText = formatAmount(value.amount);
            if (amountText != null) {
                if (value.currency != null) {
                    amountText = amountText + " " + value.currency.getSymbol();
                }
                SpannableString labelSpannable = new SpannableString(labelText);
                labelSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, labelText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                labelSpannable.setSpan(new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.ordersDetailsFontSize)), 0, labelText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                labelSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_222222)), 0, labelText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.append(labelSpannable);
                spannableString.append(amountText + appendText);
            }
        }
    }

    /**
     * Appends an optional bold label, then the value, an optional suffix after a space, and the
     * spacer. Nothing is written when value is null or empty, even if a label is set. For example,
     * ("Amount", "12.5", "u", "\n") gives bold "Amount: " then "12.5 u\n"; with a null label only
     * "12.5 u\n" is written.
     */
    public final void appendLabelValue(SpannableStringBuilder spannableString, String label, String value, String appendText, String spacer) {
        if (value != null && !value.isEmpty()) {
            if (label != null) {
                String labelText = label + ": ";
                SpannableString labelSpannable = new SpannableString(labelText);
                labelSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, labelText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                labelSpannable.setSpan(new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.ordersDetailsFontSize)), 0, labelText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                labelSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_222222)), 0, labelText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.append(labelSpannable);
            }
            String buildString = value;
            if (appendText != null) {
                buildString = buildString + " " + appendText;
            }
            spannableString.append(buildString + spacer);
        }
    }

    /**
     * Appends "label: " followed by the yes or no string. It is skipped when either the label or
     * the value is null.
     */
    public final void appendBooleanLabel(SpannableStringBuilder spannableString, String label, Boolean value, String spacer) {
        if (label != null && value != null) {
            String labelText = label + ": ";
            SpannableString labelSpannable = new SpannableString(labelText);
            labelSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, labelText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            labelSpannable.setSpan(new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.ordersDetailsFontSize)), 0, labelText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            labelSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_222222)), 0, labelText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.append(labelSpannable);
            String buildString = value ? context.getString(R.string.yes) : context.getString(R.string.no);
            spannableString.append(buildString + spacer);
        }
    }

    /**
     * Adds a full-width gray text view to the container, preferring the styled builder over plain
     * text. When both are null, nothing is added.
     */
    public final void addTextView(ViewGroup containerLayout, SpannableStringBuilder spannableString, String text, int alignment) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new AppCompatTextView(context);
        if (spannableString != null) {
            textView.setText(spannableString);
        } else if (text != null) {
            textView.setText(text);
        } else {
            return;
        }
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_636363));
        textView.setGravity(alignment);
        textView.setLayoutParams(layoutParams);
        containerLayout.addView(textView);
    }

    /**
     * Shows the formatted date-time of value, or the dash when formatting returns null.
     */
    public final void setDurationText(Long value, OrderTask2 orderTask4) {
        String dateString = OrderTextFormatter.formatDateTime(value);
        orderTask4.setText(dateString != null ? dateString : "\u2014");
    }

    /**
     * Returns null for a null duration, so appendLabelValue drops that line. Otherwise it calls
     * formatDurationFull with a space and the localized day, hour, minute and second shortcuts.
     */
    public final String formatDuration(Long duration) {
        if (duration == null) {
            return null;
        }
        String days = context.getString(R.string.day_shortcut);
        String hours = context.getString(R.string.hour_shortcut);
        String minutes = context.getString(R.string.minute_shortcut);
        String seconds = context.getString(R.string.second_shortcut);
        return AppUtils.InstanceHolder.instance.formatDurationFull(duration, " ", days, hours, minutes, seconds);
    }

    /**
     * Null gives null. Otherwise it formats with at most four fraction digits and a '.' separator
     * whatever the device locale, trimming trailing zeros. For example, 12.345678 gives "12.3457"
     * and 3.0 gives "3". 0.5 gives ".5", because the pattern requires no integer digit.
     */
    public final String formatAmount(Double amount) {
        if (amount == null) {
            return null;
        }
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat formatter = new DecimalFormat("#.####", symbols);
        return formatter.format(amount);
    }
}
