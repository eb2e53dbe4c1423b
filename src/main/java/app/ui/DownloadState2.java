/*
 * Mutable holder for the download progress of one item, keyed by an id that is fixed at
 * construction. It has plain accessors for the progress status, task number, order number, order
 * task counter and remote time.
 */
package app.ui;

public class DownloadState2{
    private final String id;
    private int progressStatus;
    private int taskNumber;
    private String orderNo;
    private int orderTaskCounter;
    private long remoteTime;

    /**
     * Only the id is set here. Every other field stays zero or null until its setter is called.
     */
    public DownloadState2(String id) {
        this.id = id;
    }

    public int getProgressStatus() {
        return progressStatus;
    }

    public int getTaskNumber() {
        return taskNumber;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getOrderTaskCounter() {
        return orderTaskCounter;
    }

    public void setRemoteTime(long remoteTime) {
        this.remoteTime = remoteTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderTaskCounter(int orderTaskCounter) {
        this.orderTaskCounter = orderTaskCounter;
    }

    public void setProgressStatus(int progressStatus) {
        this.progressStatus = progressStatus;
    }

    public void setTaskNumber(int taskNumber) {
        this.taskNumber = taskNumber;
    }
}
