/*
 * One named permission with its flag; allowed is false until set.
 */
package app.ui;

public class PermissionEntry {
    public String name;
    public boolean allowed;

    public String getName() {
        return name;
    }

    public boolean isAllowed() {
        return allowed;
    }
}
