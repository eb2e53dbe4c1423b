/*
 * Ignores any other MESSAGE value and a missing extra; only the exact login/logout value starts an
 * ActionRunner on the thread that delivers the broadcast.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ACCOUNT_LIST_RECEIVER of the accounts list: a login or logout of an account refreshes the list.
 */
public final class ReceiverCallback extends BroadcastReceiver {
    public final AccountsList_Fragment outer;

    public ReceiverCallback(AccountsList_Fragment outer) {
        this.outer = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant makes a missing MESSAGE extra compare as false instead of
        // throwing.
        if ("BROADCAST_MSG_VALUE__LOGIN_LOGOUT".equals(intent.getStringExtra("MESSAGE"))) {
            // ActionRunner is built with this receiver and runs immediately, before onReceive
            // returns.
            new ActionRunner(this).run();
        }
    }
}
