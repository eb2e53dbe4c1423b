/*
 * Exposes getters only, with no setters or constructor arguments; start and stop are boxed Long,
 * so a missing planned time reads as null rather than 0.
 */
package app.ui;

import java.util.List;

/**
 * Planned data of an order stage: comment, attachments and planned times (Unix seconds).
 */
public class OrderInformation {
    private String comment;
    private List<Attachment> attachments;
    private Long start;
    private Long stop;

    public String getComment() {
        return comment;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public Long getStart() {
        return start;
    }

    public Long getStop() {
        return stop;
    }
}
