/*
 * Plain holder filled from the whoami JSON and read through getters; nothing is checked, so any
 * key missing from the response leaves its field null.
 */
package app.ui;

import java.util.List;

/**
 * The signed-in user as /api/whoami returns it.
 */
public class Account2 {
    public String id;
    public String role;
    public String ownerId;
    public String firstName;
    public String lastName;
    public String userName;
    public String customerId;
    /**
     * Both lists hold the same Permission type and are kept exactly as received; either may be
     * null.
     */
    public List<Permission> permissions;
    public List<Permission> rights;

    public String getRole() {
        return role;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUserName() {
        return userName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    public List<Permission> getRights() {
        return rights;
    }
}
