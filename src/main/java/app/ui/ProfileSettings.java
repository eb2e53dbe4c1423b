/*
 * A plain holder with public fields and getters; active is false, and id and name are null, until
 * set.
 */
package app.ui;

/**
 * An action profile of the transport orders: its id, name and whether it is in use.
 */
public class ProfileSettings {
    public String id;
    public String name;
    public boolean active;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }
}
