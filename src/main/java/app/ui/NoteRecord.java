/*
 * A plain holder with public mutable fields and no behaviour.
 */
package app.ui;

/**
 * A note as the server sends it; created is in Unix seconds.
 */
public class NoteRecord {
    public String id;
    public int created;
    public String createdBy;
    public String title;
    public String content;
}
