/*
 * Holds one chat message: who sent it, to whom, its type, date, body text and styling, attachment,
 * download state and delivery status. Most fields are fixed at construction. Status, the
 * confirmation flag, the animate flag and the combined body can change afterwards. Setting a
 * combined body clears the plain body and its id.
 */
package app.ui;

import android.text.SpannableString;

import com.renrovel.mobile_terminal_4.helpers.messages.Messages;

public class Message2 {
    private final String senderId;
    private final String messageId;
    private final String recipientId;
    private final int type;
    private final int attachmentType;
    private final String date;
    private final SpannableString spannableBody;
    private final Attachment messageAttachment;
    private final DownloadState2 orderInformation;
    private final boolean fromMobile;
    private final String operator;
    /**
     * Not final because setCombinedBody nulls it, so callers must expect null once a combined body
     * exists.
     */
    private String body;
    private String bodyId;
    /**
     * Null until setCombinedBody is called; the constructor never sets it.
     */
    private CharSequence combinedBody;
    private Messages.Status status;
    /**
     * Has no constructor parameter, so every message starts as false and only setConfirmationSent
     * changes it.
     */
    private boolean confirmationSent;
    private boolean animate;

    /**
     * Takes operator before body and bodyId, while the fields are declared in a different order,
     * so check positions when adding arguments.
     */
    public Message2(String senderId, String messageId, String recipientId, int type, int attachmentType, String operator, String body, String bodyId, SpannableString spannableBody, String date, boolean fromMobile, Messages.Status status, Attachment messageAttachment, DownloadState2 orderInformation, boolean animate) {
        this.senderId = senderId;
        this.messageId = messageId;
        this.recipientId = recipientId;
        this.type = type;
        this.attachmentType = attachmentType;
        this.operator = operator;
        this.date = date;
        this.body = body;
        this.bodyId = bodyId;
        this.spannableBody = spannableBody;
        this.fromMobile = fromMobile;
        this.status = status;
        this.messageAttachment = messageAttachment;
        this.animate = animate;
        this.orderInformation = orderInformation;
    }

    public String getBody() {
        return body;
    }

    public void setStatus(Messages.Status status) {
        this.status = status;
    }

    public boolean isConfirmationSent() {
        return confirmationSent;
    }

    public String getBodyId() {
        return bodyId;
    }

    public int getType() {
        return type;
    }

    public SpannableString getSpannableBody() {
        return spannableBody;
    }

    public CharSequence getCombinedBody() {
        return combinedBody;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * The combined text replaces the plain body: body and bodyId are both nulled, so getBody and
     * getBodyId return null afterwards.
     */
    public void setCombinedBody(CharSequence combinedBody) {
        this.combinedBody = combinedBody;
        body = null;
        bodyId = null;
    }

    public boolean isFromMobile() {
        return fromMobile;
    }

    public void setConfirmationSent(boolean confirmationSent) {
        this.confirmationSent = confirmationSent;
    }

    public boolean isAnimate() {
        return animate;
    }

    public String getDate() {
        return date;
    }

    public Attachment getMessageAttachment() {
        return messageAttachment;
    }

    public Messages.Status getStatus() {
        return status;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public DownloadState2 getOrderInformation() {
        return orderInformation;
    }

    public String getOperator() {
        return operator;
    }
}
