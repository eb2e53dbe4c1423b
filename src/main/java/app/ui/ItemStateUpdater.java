package app.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import valvirel.ChatListFragment;

/**
 * Runnable whose branch is picked by kind: 0 runs only when the adapter exists, any other value
 * always resets the list. Both append the single item and post an ActionRunner that scrolls the list to its end.
 */
public final class ItemStateUpdater implements Runnable {
    public final int kind;
    public final ChatListFragment host;
    public final Message2 item;

    public ItemStateUpdater(ChatListFragment host,
                            Message2 item, int kind) {
        this.kind = kind;
        this.host = host;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChatListFragment host = this.host;
                Message2 item = this.item;
                // With no adapter yet, kind 0 does nothing at all, so the item is dropped.
                if (host.adapter != null) {
                    // The list is rebuilt from an empty one, so after this step it holds only this
                    // item.
                    host.initAdapter(new ArrayList<>());
                    List<Message2> carEventHolder = host.adapter.items;
                    if (carEventHolder != null) {
                        carEventHolder.add(item);
                    }
                    host.adapter.notifyDataSetChanged();
                    // Posted to the list view so ActionRunner runs after the data change is
                    // handled.
                    host.messagesList.post(new ActionRunner(host));
                }
                break;
            }
            default: {
                ChatListFragment host = this.host;
                Message2 item = this.item;
                int state = ChatListFragment.NO_MODE;
                Objects.requireNonNull(host);
                // Unlike kind 0 there is no adapter null check, so a null adapter fails on the
                // next line.
                host.initAdapter(new ArrayList<>());
                List<Message2> carEventHolder = host.adapter.items;
                if (carEventHolder != null) {
                    carEventHolder.add(item);
                }
                host.adapter.notifyDataSetChanged();
                host.messagesList.post(new ActionRunner(host));
                break;
            }
        }
    }
}
