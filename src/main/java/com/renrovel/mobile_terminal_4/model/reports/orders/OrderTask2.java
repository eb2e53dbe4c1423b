/*
 * Holds one stage of an order for display. The label and the dialog flag are fixed when the object
 * is built, while the text, address, attachments, progress status and detail sections can change
 * later. The two constructors differ only in canShowDialog, which is false for the one-argument
 * form. Getters return the stored references directly, so the list fields stay null until they are
 * set or added to.
 */
package com.renrovel.mobile_terminal_4.model.reports.orders;

import app.ui.CountryInfo2;
import app.ui.Attachment;
import app.ui.DetailSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Этап заказа
 */

public class OrderTask2 {

    private final String label;

    /**
     * False unless the two-argument constructor passes true; being final, it cannot change after
     * construction.
     */
    private final boolean canShowDialog;

    private String text;

    /**
     * Null until the first addOrderSpannable call, so callers of getOrderSpannableList must handle
     * null.
     */
    private List<DetailSection> orderSpannableList;

    private CountryInfo2 address;

    /**
     * Replaced as a whole by setAttachments, which stores the caller's list reference. Null until
     * that call.
     */
    private List<Attachment> attachments;

    //Статус выполнения этапа
    private OrderTaskProgressStatus.ProgressStatus progressStatus;

    public OrderTask2(String label) {
        this.canShowDialog = false;
        this.label = label;
    }

    public OrderTask2(String label, boolean canShowDialog) {
        this.canShowDialog = canShowDialog;
        this.label = label;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getLabel() {
        return label;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<DetailSection> getOrderSpannableList() {
        return orderSpannableList;
    }

    public CountryInfo2 getAddress() {
        return address;
    }

    public void setProgressStatus(OrderTaskProgressStatus.ProgressStatus progressStatus) {
        this.progressStatus = progressStatus;
    }

    public boolean isCanShowDialog() {
        return canShowDialog;
    }

    /**
     * Creates the list lazily on the first call, so an order stage with no sections keeps a null
     * list rather than an empty one.
     */
    public void addOrderSpannable(DetailSection orderSpannable){
        if (orderSpannableList == null)
            orderSpannableList = new ArrayList<>();
        orderSpannableList.add(orderSpannable);
    }

    public OrderTaskProgressStatus.ProgressStatus getProgressStatus() {
        return progressStatus;
    }

    public String getText() {
        return text;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setAddress(CountryInfo2 address) {
        this.address = address;
    }
}
