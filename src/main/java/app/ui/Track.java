/*
 * Holds an id and name parts, exposing the id and a joined full name.
 */
package app.ui;

public class Track {
    private String id;
    private String firstName;
    private String lastName;
    private boolean active;

    public String getId() {
        return id;
    }

    public String getFullName() {
        // A null part becomes empty, so two null parts give a single space.
        return (firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "");
    }
}
