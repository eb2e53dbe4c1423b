/*
 * A Predicate that returns true for every account whose id differs from ownerId, so it can be used
 * directly in stream filter or removeIf calls.
 */
package app.ui;

import java.util.function.Predicate;

/**
 * Keeps the accounts other than the signed-in owner's own one.
 */
public class OwnerFilter implements Predicate<Account> {
    public final String ownerId;

    public OwnerFilter(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public boolean test(Account account) {
        return !ownerId.equals(account.getAccountId());
    }
}
