/*
 * Plain mutable holder for an attachment's id, file name and transfer name; the no-argument
 * constructor leaves all three null until the setters fill them.
 */
package app.ui;

public class Attachment {

    private String fileId;
    private String fileName;
    private String transferName;

    public Attachment() {

    }

    public String getTransferName() {
        return transferName;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setTransferName(String transferName) {
        this.transferName = transferName;
    }
}
