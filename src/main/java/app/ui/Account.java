/*
 * Gson-style data holder for one account from the accounts JSON, plus three transient fields the
 * app fills in afterwards. Gson skips transient fields by default, so the vehicle, unread count
 * and login flag are never read from or written to the server JSON.
 */
package app.ui;

import valvirel.Vehicle;

/**
 * A driver or freight-forwarder account of the owner, as /api/accounts lists it.
 */
public class Account {
    public String accountId;
    public String displayName;
    public Owner owner;
    public AccountLicense license;
    // set by the app: the vehicle the driver uses, unread messages, logged in
    public transient Vehicle vehicle;
    /**
     * Written by AccountsList_Fragment.reloadAccounts from the cached unread counts, with 0 when
     * none is cached; sortAccounts puts nonzero counts first.
     */
    public transient int eventCount;
    /**
     * True when reloadAccounts finds this account id in Map_Activity.loggedInAccounts.
     */
    public transient boolean selected;

    // type 2: a driver, other types: freight forwarders
    public static class Owner {
        public int type;

        public int getType() {
            return type;
        }
    }

    public static class AccountLicense {
        public int status;

        public int getStatus() {
            return status;
        }
    }

    public String getAccountId() {
        return accountId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Owner getOwner() {
        return owner;
    }

    public AccountLicense getLicense() {
        return license;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public int getEventCount() {
        return eventCount;
    }

    public boolean isSelected() {
        return selected;
    }
}
