/*
 * Runs two fragment updates in a fixed order: the adapter data first, then the toolbar title with
 * the argument true.
 */
package app.ui;

/**
 * Shows the reloaded accounts on the UI thread, as ActionRunner does for the accounts list.
 */
public class FragmentRefreshTask implements Runnable {
    public final AccountsList_Fragment fragment;

    public FragmentRefreshTask(AccountsList_Fragment fragment, int mode) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.syncAdapterData();
        fragment.updateToolbarTitle(true);
    }
}
