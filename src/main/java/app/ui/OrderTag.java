/*
 * Bundles a Context and an ExecutorService as a MessageAdapter.ItemTag; both fields are final and
 * set once in the constructor.
 */
package app.ui;

import android.content.Context;

import java.util.concurrent.ExecutorService;

/**
 * What MessageAdapter needs to confirm that a message was read: a context and the executor the
 * confirmations run on.
 */
public class OrderTag implements MessageAdapter.ItemTag {
    public final Context context;
    public final ExecutorService appSettings;

    public OrderTag(Context context, ExecutorService appSettings) {
        this.context = context;
        this.appSettings = appSettings;
    }
}
