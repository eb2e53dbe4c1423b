/*
 * Plain data holder for one chat message: raw and spannable text, sender and recipient ids, time,
 * delivery status, attachment and order details, with no behavior of its own.
 */
package app.ui;

import android.text.SpannableString;

import com.renrovel.mobile_terminal_4.helpers.messages.Messages;

public class ChatMessage {
    public String bodyId;
    public int time;
    public String sender;
    public String senderId = "";
    public String recipientId = "";
    public boolean fromMobile;
    public String body = "";
    public Messages.Status status = Messages.Status.notReceived;
    public int event;
    public String id;
    public SpannableString SpannableBody;
    public Attachment messageAttachment;
    public int attachmentType;
    public DownloadState2 orderInformation;
    public int type = -1;
}
