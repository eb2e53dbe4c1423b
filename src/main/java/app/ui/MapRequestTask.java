/*
 * Wraps a single MessageRouter.handleIncomingMessage call in a Runnable so it can run later or on
 * another thread. The constructor captures the activity, payload, type and progress flag. run
 * passes them on with a fixed 0 as the fourth argument and null as the sixth.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import org.json.JSONObject;

public final class MapRequestTask
implements Runnable {

        public MapRequestTask(
                MessageRouter sender,
                Map_Activity activity,
                JSONObject payload,
                int type,
                boolean showProgress,
                int delay
        ) {
                this.sender = sender;
                this.activity = activity;
                this.payload = payload;
                this.type = type;
                this.showProgress = showProgress;
                // The constructor's delay argument is stored as id and passed as the last argument
                // of handleIncomingMessage.
                this.id = delay;
        }

        public final MessageRouter sender;
        public final Map_Activity activity;
        public final JSONObject payload;
        public final int type;
        public final boolean showProgress;
        public final int id;

        @Override
        public final void run() {
                        sender.handleIncomingMessage(activity,
                                    payload,
                                    type,
                                    0,
                                    showProgress,
                                    null,
                                    id);
        }
}
