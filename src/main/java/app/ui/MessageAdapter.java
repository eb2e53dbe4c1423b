/*
 * Binds a list of Message2 entries to chat-style rows, choosing a left or right bubble layout for
 * each message. The constructor loads and tints two sets of status icons and caches localized
 * strings. getView reuses rows through a ViewHolder stored as the view tag, then fills the status
 * icon, attachment indicator, body, operator and date, plus an extra label and order line on left
 * rows. resolveViewType picks the side and is shared by getView and getItemViewType, so a recycled
 * row always matches its layout. Binding has side effects: an unread message may be confirmed
 * once, and its animate flag is consumed on first display.
 */
package app.ui;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.messages.Messages;
import com.renrovel.mobile_terminal_4.services.NotificationListener;

import java.util.List;
import java.util.Map;

import pl.renrovel.seris_smart_gps.R;

public class MessageAdapter extends ArrayAdapter<Message2> {
    private static final int VIEW_TYPE_COUNT = 2;
    private static final int TYPE_LEFT = 0;
    private static final int TYPE_RIGHT = 1;
    /**
     * Nested lookup table read through helperRef.getNestedValue with the keys "transportOrder"
     * then "confirm-order" to build the prefix for messages that carry a body id.
     */
    public final Map<String, Map<String, String>> translations;
    public final OrderTextFormatter textFormatter;
    /**
     * The same list handed to the superclass; getCount, getItem, add and clearItems all work on it
     * directly, so changes the caller makes to it show up here.
     */
    public final List<Message2> items;
    public final View.OnClickListener clickListener;
    public final View.OnLongClickListener longClickListener;
    /**
     * Cast to OrderTag whenever a confirmation is sent, so it must be an OrderTag whenever unread
     * messages can be shown.
     */
    public final ItemTag itemTag;
    public final AppUtils helperRef = AppUtils.InstanceHolder.instance;
    /**
     * Left-side icon set, tinted with msg_bubble_status_left in the constructor.
     */
    public final Drawable closedEnvelope;
    public final Drawable openedEnvelope;
    public final Drawable questionIconLeft;
    /**
     * Right-side icon set, loaded again from the same resources and tinted with
     * msg_bubble_status_right.
     */
    public final Drawable closedEnvelopeRight;
    public final Drawable openedEnvelopeRight;
    public final Drawable questionIconRight;
    public final String driverStatusText;
    public final String orderPrefix;
    public final String readedLabel;
    /**
     * While this stays 2, unread right-side messages never trigger a confirmation; any other value
     * enables it.
     */
    public int unsetType = 2;
    /**
     * When set, messages whose recipient id equals this value are drawn with the left layout.
     */
    @Nullable
    public String currentRecipientId = null;

    // ===== KONSTRUKTORY =====
    public MessageAdapter(@NonNull Context context,
                          @NonNull Map<String, Map<String, String>> translations,
                          @NonNull List<Message2> objects,
                          @NonNull View.OnClickListener clickListener,
                          @NonNull View.OnLongClickListener longClickListener,
                          @NonNull ItemTag itemTag) {
        super(context, 0, objects);

        this.translations = translations;
        this.textFormatter = new OrderTextFormatter(context);

        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.items = objects;

        closedEnvelope = context.getDrawable(R.drawable.koperta_zamknieta);
        openedEnvelope = context.getDrawable(R.drawable.koperta_otwarta);
        questionIconLeft = context.getDrawable(R.drawable.znak_zapytania);

        closedEnvelopeRight = context.getDrawable(R.drawable.koperta_zamknieta);
        openedEnvelopeRight = context.getDrawable(R.drawable.koperta_otwarta);
        questionIconRight = context.getDrawable(R.drawable.znak_zapytania);

        int leftStatusTint = ContextCompat.getColor(
                context,
                R.color.msg_bubble_status_left
        );

        DrawableCompat.wrap(closedEnvelope)
                .setTint(leftStatusTint);

        DrawableCompat.wrap(openedEnvelope)
                .setTint(leftStatusTint);

        DrawableCompat.wrap(questionIconLeft)
                .setTint(leftStatusTint);

        int rightStatusTint = ContextCompat.getColor(
                context,
                R.color.msg_bubble_status_right
        );

        DrawableCompat.wrap(closedEnvelopeRight)
                .setTint(rightStatusTint);

        DrawableCompat.wrap(openedEnvelopeRight)
                .setTint(rightStatusTint);

        DrawableCompat.wrap(questionIconRight)
                .setTint(rightStatusTint);

        this.itemTag = itemTag;
        this.driverStatusText = context.getString(R.string.driverStatus);
        // Stored with its separator already appended, so order lines are built as orderPrefix plus
        // the order number.
        this.orderPrefix = context.getString(R.string.order) + ": ";
        this.readedLabel = context.getString(R.string.readed);
    }

    // ===== PUBLICZNE METODY API =====
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Message2 item = getItem(position);

        // Only happens for positions at or past the end of the list; convertView is handed back
        // unchanged.
        if (item == null) {
            return convertView;
        }

        int type = resolveViewType(item);
        final ViewHolder holder;

        // Inflation picks the layout by type, and click listeners are attached only here, once per
        // row view. Recycled rows keep both because getItemViewType returns the same type for the
        // same message.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    type == TYPE_LEFT ? R.layout.msgs_item_left : R.layout.msgs_item_right,
                    parent, false);

            holder.bubbleLayout = convertView.findViewById(R.id.msgLayout);
            holder.bubbleLayout.setOnClickListener(clickListener);
            holder.bubbleLayout.setOnLongClickListener(longClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These child views are looked up again on every bind, not only at inflation.
        holder.operator = convertView.findViewById(R.id.msgOperator);
        holder.body = convertView.findViewById(R.id.msgBody);
        holder.date = convertView.findViewById(R.id.msgDate);
        holder.status = convertView.findViewById(R.id.msgStatus);
        holder.attachment = convertView.findViewById(R.id.msgAttachment);

        // Ikona statusu wiadomości
        if (item.getStatus() == Messages.Status.notReaded) {
            if (type == 0) {
                holder.status.setImageDrawable(closedEnvelope);

                // The flag is set before the asynchronous call so the confirmation and
                // notification cancel happen once per message, even when the row is rebound while
                // scrolling.
                if (!item.isConfirmationSent()) {
                    item.setConfirmationSent(true);
                    OrderTag orderTag = (OrderTag) itemTag;
                    Messages.executeAsync(orderTag.context, orderTag.appSettings, item.getMessageId());
                    NotificationListener.cancelByTitle(item.getMessageId());
                }
            } else {
                holder.status.setImageDrawable(closedEnvelopeRight);

                // Right-side rows also need unsetType to differ from 2 before confirming.
                if ((this.unsetType != 2) && !item.isConfirmationSent()) {
                    item.setConfirmationSent(true);
                    OrderTag orderTag = (OrderTag) itemTag;
                    Messages.executeAsync(orderTag.context, orderTag.appSettings, item.getMessageId());
                    NotificationListener.cancelByTitle(item.getMessageId());
                }
            }
        } else if (item.getStatus() == Messages.Status.readed) {
            holder.status.setImageDrawable(type == 0 ? openedEnvelope : openedEnvelopeRight);
        } else {
            // Any status other than notReaded or readed shows the question icon.
            holder.status.setImageDrawable(type == 0 ? questionIconLeft : questionIconRight);
        }

        // Indikatory załącznika
        if (item.getType() == 4 && item.getMessageAttachment() != null) {
            holder.attachment.setImageResource(item.getAttachmentType() == 1
                    ? R.drawable.ic_picture_attachment
                    : R.drawable.ic_document_attachment);
            holder.attachment.setVisibility(View.VISIBLE);
        } else {
            holder.attachment.setVisibility(View.GONE);
        }

        // Treść wiadomości
        if (item.getCombinedBody() == null) {
            if (item.getBodyId() == null) {
                holder.body.setText(item.getSpannableBody() != null
                        ? item.getSpannableBody()
                        : item.getBody());
            } else {
                item.setCombinedBody(new SpannableString(
                        item.getSpannableBody() != null
                                ? item.getSpannableBody()
                                : helperRef.getNestedValue(translations, "transportOrder", "confirm-order")
                                + ": " + item.getBody()
                ));

                holder.body.setText(item.getCombinedBody());
            }
        } else {
            holder.body.setText(item.getCombinedBody());
        }

        // Widoczność ikony statusu
        holder.status.setVisibility(type == TYPE_LEFT ? View.GONE : View.VISIBLE);
        holder.operator.setText(item.getOperator());
        holder.date.setText(item.getDate());

        // Dodatkowe elementy (label)
        if (type == TYPE_LEFT) {
            // Both extras start hidden on every bind, so a recycled row never keeps the label or
            // order line of a previous message.
            holder.msgTextlabel = convertView.findViewById(R.id.msgTextlabel);
            holder.body2 = convertView.findViewById(R.id.msgBody2);

            holder.body2.setVisibility(View.GONE);
            holder.msgTextlabel.setVisibility(View.GONE);

            // Type 1 shows only the driverStatus label, on a gray background.
            if (item.getType() == 1) {
                holder.msgTextlabel.setVisibility(View.VISIBLE);
                holder.msgTextlabel.setText(driverStatusText);
                holder.msgTextlabel.setBackgroundResource(R.drawable.background_rounded_gray12);
            } else if (item.getType() == 6 && item.getOrderInformation() != null) {
                holder.body2.setVisibility(View.VISIBLE);

                holder.msgTextlabel.setVisibility(View.VISIBLE);
                holder.msgTextlabel.setText(readedLabel);
                holder.msgTextlabel.setBackgroundResource(R.drawable.background_rounded_gray2);

                holder.body2.setText(orderPrefix.concat(item.getOrderInformation().getOrderNo()));
            } else if (item.getType() == 5 && item.getOrderInformation() != null) {
                holder.body2.setVisibility(View.VISIBLE);
                holder.msgTextlabel.setVisibility(View.VISIBLE);

                holder.body2.setText(orderPrefix.concat(item.getOrderInformation().getOrderNo()));
                holder.msgTextlabel.setText(textFormatter.labelForCode(item.getOrderInformation().getProgressStatus()));

                switch (item.getOrderInformation().getProgressStatus()) {
                    case 1:
                        holder.msgTextlabel.setBackgroundResource(R.drawable.background_rounded_blue);
                        break;
                    case 2:
                        holder.msgTextlabel.setBackgroundResource(R.drawable.background_rounded_orange2);
                        break;
                    case 3:
                        holder.msgTextlabel.setBackgroundResource(R.drawable.background_rounded_green3);
                        break;
                    case 4:
                        holder.msgTextlabel.setBackgroundResource(R.drawable.background_rounded_blue2);
                        break;
                    case 5:
                        holder.msgTextlabel.setBackgroundResource(R.drawable.background_rounded_red2);
                        break;
                    default:
                        holder.msgTextlabel.setBackgroundResource(R.drawable.background_rounded_gray2);
                }
            }
        }

        // Animacja nowych wiadomości
        if (item.isAnimate()) {
            // The flag is cleared before the animation starts, so each message animates only on
            // its first display.
            item.setAnimate(false);
            convertView.startAnimation(AnimationUtils.loadAnimation(parent.getContext(), R.anim.msgs_up_from_bottom));
        }

        return convertView;
    }

    @Nullable
    @Override
    public Message2 getItem(int position) {
        // Positions at or beyond the list size yield null instead of throwing.
        return position < items.size() ? items.get(position) : null;
    }

    public int getListSize() {
        // Null-tolerant size for callers, unlike getCount.
        return items != null ? items.size() : 0;
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item here resolves to TYPE_LEFT through resolveViewType.
        return resolveViewType(getItem(position));
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both TYPE_LEFT (0) and TYPE_RIGHT (1).
        return VIEW_TYPE_COUNT;
    }

    @Override
    public void add(@Nullable Message2 object) {
        // Appends directly to the shared list without calling notifyDataSetChanged.
        if (items != null) {
            items.add(object);
        }
    }

    // ===== METODY POMOCNICZE =====
    public final int resolveViewType(@Nullable Message2 item) {
        // A row goes left when the item is null, comes from mobile, or its recipient equals
        // currentRecipientId; otherwise it goes right. For example, with currentRecipientId "7",
        // an item not from mobile with recipient "7" goes left and one with recipient "8" goes
        // right. getRecipientId must be non-null whenever currentRecipientId is set.
        return (item == null || item.isFromMobile() || (currentRecipientId != null
                && item.getRecipientId().equals(currentRecipientId))) ? TYPE_LEFT : TYPE_RIGHT;
    }

    // ===== KLASY WEWNĘTRZNE =====
    public interface ItemTag {
    }

    /**
     * Caches one row's child views and is stored as the row's tag; the two left-only fields are
     * filled only for left rows.
     */
    public static class ViewHolder {
        public View bubbleLayout;
        public TextView operator, body, date, msgTextlabel, body2;
        public ImageView status, attachment;
    }
}
