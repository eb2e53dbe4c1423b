/*
 * A plain holder with public fields plus getters; entries stays null until assigned.
 */
package app.ui;

import java.util.List;

/**
 * One permission group of the user, e.g. MANAGEMENT, with its entries.
 */
public class Permission {
    public String name;
    public List<PermissionEntry> entries;

    public String getName() {
        return name;
    }

    public List<PermissionEntry> getEntries() {
        return entries;
    }
}
