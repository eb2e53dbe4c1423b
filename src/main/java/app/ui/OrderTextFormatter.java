/*
 * Supplies localized status labels and single-color tints for orders and their tasks, and turns
 * second-based timestamps into date and time text for list cells. The constructor reads every
 * string and color from resources once, so the instance mappers need an object built with a
 * Context, while the static formatters need none. buildPlannedAndRealText and formatTimeCell read
 * timestamps from RouteAnimationApi objects, pass them through formatSecondsRange or
 * formatDateRange, and swap ordinary spaces for non-breaking ones so a date never wraps mid-value.
 * setTextAndAppend sends one value both to a view and to a shared TextBuffer.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.format.DateFormat;

import androidx.appcompat.widget.AppCompatTextView;

import com.renrovel.mobile_terminal_4.model.reports.orders.OrderStatus;
import com.renrovel.mobile_terminal_4.model.reports.orders.RouteAnimationApi;
import com.renrovel.mobile_terminal_4.model.reports.orders.OrderTaskProgressStatus;

import pl.renrovel.seris_smart_gps.R;

/**
 * Przechowuje etykiety i kolory statusów zleceń oraz formatuje daty i zakresy czasu.
 */
public class OrderTextFormatter {

    public final String startedLabel;
    public final String inProgressLabel;
    public final String approachLabel;
    public final String completedLabel;
    public final String operationalLabel;
    public final String notStartedLabel;
    public final String canceledLabel;
    public final String plannedLabel;
    public final String plannedStartLabel;
    public final String awaitLabel;
    public final String realImplementationLabel;
    /**
     * Each color is wrapped with ColorStateList.valueOf, so the same color applies in every view
     * state.
     */
    public final ColorStateList grayStateColor;
    public final ColorStateList orangeStateColor;
    public final ColorStateList blueStateColor;
    public final ColorStateList greenStateColor;
    public final ColorStateList redStateColor;
    public final String fromWord;
    /**
     * Built in the constructor as a space, the localized "to" word and a non-breaking space, so
     * the following date stays attached to the word.
     */
    public final String rangeSeparator;

    /**
     * The builder starts unset; a caller passing a buffer to setTextAndAppend must assign it
     * first, or the append throws NullPointerException.
     */
    public static class TextBuffer {
        public StringBuilder text;
    }

    /**
     * A null value clears the view but leaves the buffer untouched; either target may be null and
     * is then skipped.
     */
    public static void setTextAndAppend(TextBuffer textBuffer, AppCompatTextView textView, String value) {
        if (value != null) {
            if (textView != null) {
                textView.setText(value);
            }
            if (textBuffer != null) {
                textBuffer.text.append(value);
            }
        } else if (textView != null) {
            textView.setText("");
        }
    }

    /**
     * Resolves all labels and colors up front, so later lookups are plain field reads and need no
     * Context.
     */
    public OrderTextFormatter(Context context) {
        startedLabel = context.getString(R.string.started_colon);
        inProgressLabel = context.getString(R.string.inProgress);
        approachLabel = context.getString(R.string.approach);
        completedLabel = context.getString(R.string.completed);
        operationalLabel = context.getString(R.string.opearational);
        notStartedLabel = context.getString(R.string.notStarted);
        canceledLabel = context.getString(R.string.canceled);
        plannedLabel = context.getString(R.string.planned_colon);
        plannedStartLabel = context.getString(R.string.plannedStart_colon);
        awaitLabel = context.getString(R.string.await);
        realImplementationLabel = context.getString(R.string.realImplementationTime_colon);
        grayStateColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray));
        orangeStateColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.orange));
        blueStateColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blue));
        greenStateColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green));
        redStateColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red2));
        fromWord = context.getString(R.string.from_lowerCase);
        rangeSeparator = new StringBuilder(" ")
                .append(context.getString(R.string.to_lowerCase)).append("\u00A0").toString();
    }

    // Pojedyncza data z godziną, albo zakres "data godzina — godzina", gdy wymuszony lub gdy podano inny koniec.
    public static String formatDateRange(boolean allDayDate, long fromMillis, long toMillis) {
        String text;
        // Since && binds tighter than ||, a range is printed when allDayDate is set, or when
        // toMillis is nonzero and differs from fromMillis; with from equal to to, or to equal to
        // 0, only the start is printed.
        if (allDayDate || fromMillis != toMillis && toMillis != 0L) {
            // Only the start carries a date; the end shows just HH:mm, so a range crossing
            // midnight shows the start's date alone.
            text = DateFormat.format("dd-MM-yyyy", fromMillis).toString() + " " + DateFormat.format("HH:mm", fromMillis).toString() + " "
                    + "\u2014" + " " + DateFormat.format("HH:mm", toMillis).toString();
        } else {
            text = DateFormat.format("dd-MM-yyyy", fromMillis).toString() + " " + DateFormat.format("HH:mm", fromMillis).toString();
        }
        return text;
    }

    public static String formatDateTime(Long timestampSec) {
        if (timestampSec == null) return null;
        // Seconds become milliseconds before formatting, for example 60 becomes 60000, and
        // DateFormat renders them in the device's default time zone.
        return DateFormat.format("dd-MM-yyyy HH:mm", timestampSec * 1000L).toString();
    }

    /**
     * A null input gives 0 rather than throwing; the product is taken as long, for example 5 with
     * 1000 gives 5000.
     */
    public static long scaleSeconds(Long valueSec, int multiplier) {
        long scaled = 0L;
        if (valueSec != null) {
            scaled = valueSec * multiplier;
        }
        return scaled;
    }

    /**
     * Only codes 1 to 4 have labels; any other code yields an empty string.
     */
    public String labelForCode(int code) {
        switch (code) {
            case 1:
                return inProgressLabel;
            case 2:
                return awaitLabel;
            case 3:
                return completedLabel;
            case 4:
                return approachLabel;
            default:
                return "";
        }
    }

    /**
     * Three statuses share the not-started label; a null status throws NullPointerException, as a
     * switch on an enum does.
     */
    public String getStatusLabel(OrderStatus.Status status) {
        switch (status) {
            case SAVED:
                return operationalLabel;
            case PENDING:
            case UPDATED:
            case DELIVERED:
                return notStartedLabel;
            case IN_PROGRESS:
                return inProgressLabel;
            case COMPLETED:
                return completedLabel;
            case CANCELED:
                return canceledLabel;
            default:
                return "";
        }
    }

    public static String formatSecondsRange(boolean allDayDate, Long fromSec, Long toSec) {
        // The seconds value is scaled to milliseconds only when allDayDate is set; otherwise it
        // stays 0.
        long fromMillis = allDayDate ? scaleSeconds(fromSec, 1000) : 0L;
        // toSec is unboxed before the call, so a null toSec throws NullPointerException; fromSec
        // may be null when allDayDate is set and then counts as 0. When allDayDate is false the
        // second argument is 0, so only a single date and time come out. Callers pass getStop as
        // fromSec and getStart as toSec, so the first argument here is built from the task's
        // start time.
        return formatDateRange(false, toSec * 1000L, fromMillis);
    }

    /**
     * Picks planned timestamps from getInformation when showPlanned is set and from
     * getRealTimeFrom and getRealTimeTo otherwise; planned must be non-null, real is optional and
     * only fills the second half.
     */
    public final String buildPlannedAndRealText(boolean showPlanned, boolean isImplementationTask, boolean separateWithSpaces, RouteAnimationApi planned, RouteAnimationApi real) {
        String secondText = null;
        String firstText;
        if (showPlanned) {
            // Without a planned start there is nothing to format, so a lone em dash is returned.
            if (planned.getInformation() == null || planned.getInformation().getStart() == null) {
                return "\u2014";
            }
            firstText = formatSecondsRange(
                    isImplementationTask,
                    planned.getInformation().getStop(),
                    planned.getInformation().getStart()
            );
            if (real != null && real.getInformation() != null && real.getInformation().getStart() != null) {
                secondText = formatSecondsRange(
                        isImplementationTask,
                        real.getInformation().getStop(),
                        real.getInformation().getStart()
                );
            }
        } else {
            if (planned.getRealTimeFrom() == null) {
                return "\u2014";
            }
            firstText = formatSecondsRange(
                    isImplementationTask,
                    planned.getRealTimeTo(),
                    planned.getRealTimeFrom()
            );
            if (real != null && real.getRealTimeFrom() != null) {
                secondText = formatSecondsRange(
                        isImplementationTask,
                        real.getRealTimeTo(),
                        real.getRealTimeFrom()
                );
            }
        }
        // With no second value and no spacing requested, the first text is returned unchanged,
        // still using ordinary spaces.
        if (secondText == null && !separateWithSpaces) {
            return firstText;
        }
        // Non-breaking spaces keep each date and time on one line; the result reads as the "from"
        // word, the first value, the separator, then the second value.
        String plannedFormatted = firstText.replace(" ", "\u00A0");
        if (secondText != null) {
            secondText = secondText.replace(" ", "\u00A0");
        } else {
            // A missing second value shows as an em dash, so the "to" part always has content.
            secondText = "\u2014";
        }
        return new StringBuilder().append(fromWord).append("\u00A0").append(plannedFormatted).append(rangeSeparator).append(secondText).toString();
    }

    /**
     * Every listed progress status maps to one of the shared labels; unlisted values yield an
     * empty string.
     */
    public String getTaskStatusLabel(OrderTaskProgressStatus.ProgressStatus status) {
        switch (status) {
            case NOT_READY:
                return notStartedLabel;
            case DRIVE_TO:
                return approachLabel;
            case START:
                return inProgressLabel;
            case END:
                return completedLabel;
            case WAITING:
                return awaitLabel;
            case CANCELED:
                return canceledLabel;
            default:
                return "";
        }
    }

    /**
     * For implementation tasks the planned cell shows information start and the other cell its
     * stop; otherwise the real-time from and to values are used the same way.
     */
    public String formatTimeCell(boolean isImplementationTask, RouteAnimationApi orderTask, boolean isPlannedCell) {
        Long timestamp;
        if (isImplementationTask) {
            // Only the implementation branch reads getInformation, so only that branch checks it
            // for null.
            if (orderTask.getInformation() == null) {
                return "\u2014";
            }
            OrderInformation information = orderTask.getInformation();
            if (isPlannedCell) {
                timestamp = information.getStart();
            } else {
                timestamp = information.getStop();
            }
        } else {
            if (isPlannedCell) {
                timestamp = orderTask.getRealTimeFrom();
            } else {
                timestamp = orderTask.getRealTimeTo();
            }
        }
        if (timestamp == null) {
            return "\u2014";
        }
        // Passing false with an end of 0 always yields the single date and time form, then spaces
        // become non-breaking.
        return formatDateRange(false, timestamp * 1000L, 0L).replace(" ", "\u00A0");
    }

    public ColorStateList getStatusColor(OrderStatus.Status status) {
        switch (status) {
            case SAVED:
                return grayStateColor;
            case PENDING:
            case UPDATED:
            case DELIVERED:
                return orangeStateColor;
            case IN_PROGRESS:
                return blueStateColor;
            case COMPLETED:
                return greenStateColor;
            case CANCELED:
                return redStateColor;
            default:
                // Unlisted statuses get color 0, which as an ARGB value is fully transparent.
                return ColorStateList.valueOf(0);
        }
    }
}
