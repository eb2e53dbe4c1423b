/*
 * Gson wrapper whose accounts list stays null when the key is absent.
 */
package app.ui;

import java.util.List;

/**
 * Body of /api/accounts.
 */
public class AccountsResponse {
    public List<Account> accounts;

    public List<Account> getAccounts() {
        return accounts;
    }
}
