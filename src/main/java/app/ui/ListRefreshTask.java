/*
 * Runnable that applies a loaded list of items to a ChatListFragment's adapter and stops the
 * swipe-refresh spinner. Mode 0 replaces the adapter contents here and repositions the list view;
 * every other mode value hands the same fragment, list and layout to
 * ChatListFragment.onMessagesLoaded.
 */
package app.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import valvirel.ChatListFragment;

public final class ListRefreshTask implements Runnable {
    /**
     * Chooses the branch in run; only 0 has its own handling.
     */
    public final int mode;
    public final ChatListFragment helper;
    public final List newItems;
    public final SwipeRefreshLayout refreshLayout;

    public ListRefreshTask(ChatListFragment helper, List list, SwipeRefreshLayout refreshLayout, int mode) {
        this.mode = mode;
        this.helper = helper;
        this.newItems = list;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public final void run() {
        switch (this.mode) {
                case 0:
                // Replace the adapter contents and scroll to the boundary of the newly added items
                int oldCount0 = this.helper.adapter.getListSize();
                // Auto-notify is off so the clear and addAll reach the view as one change, through
                // the single notifyDataSetChanged below.
                this.helper.adapter.setNotifyOnChange(false);
                this.helper.adapter.clearItems();
                List list = this.helper.adapter.items;
                if (list != null) {
                    // With no backing list the adapter stays empty after the clear.
                    list.addAll(this.newItems);
                }
                // Size after minus size before: going from 10 items to 25 gives 15, so the list
                // selects position 15 and then smooth-scrolls to 14.
                int firstNew = this.helper.adapter.getListSize() - oldCount0;
                this.helper.adapter.notifyDataSetChanged();
                this.helper.messagesList.setSelection(firstNew);
                this.helper.messagesList.smoothScrollToPosition(firstNew - 1);
                this.refreshLayout.setRefreshing(false);
                return;
                // Cases 1 to 3 and the fall-through after the switch all make the same call.
                case 1:
                ChatListFragment.onMessagesLoaded(this.helper, this.newItems, this.refreshLayout);
                return;
                case 2:
                ChatListFragment.onMessagesLoaded(this.helper, this.newItems, this.refreshLayout);
                return;
                case 3:
                ChatListFragment.onMessagesLoaded(this.helper, this.newItems, this.refreshLayout);
                return;
        }
        ChatListFragment.onMessagesLoaded(this.helper, this.newItems, this.refreshLayout);
    }
}
