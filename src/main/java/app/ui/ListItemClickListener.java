/*
 * Handles taps on message rows in a list. Only items of type 4 that have an attachment with a
 * non-empty file id are acted on. A network check runs before any work starts: if it fails, a
 * dialog shows the error text and a close button. If it passes, ActionRunnable runs with this
 * listener and the attachment on a new background thread.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import pl.renrovel.seris_smart_gps.R;

public class ListItemClickListener implements View.OnClickListener {
    public final Context context;
    public final ListView listView;
    public final ServerApi dataHelper;

    public ListItemClickListener(Context context, ListView listView) {
        this.dataHelper = ServerApi.ServerApiHolder.INSTANCE;
        this.context = context;
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        // The tapped view is mapped back to its adapter position, and the item there is assumed to
        // be a Message2.
        int position = this.listView.getPositionForView(v);
        final Message2 item = (Message2) this.listView.getItemAtPosition(position);

        if(item.getType() == 4){
            final Attachment attachment = item.getMessageAttachment();
            if (attachment == null)
                return;

            String fileName = attachment.getFileId();

            if(fileName.isEmpty())
                return;

            ServerApi.ApiResult apiResult = new ServerApi.ApiResult();
            // The network check fills apiResult, and its errorMessage becomes the body of the
            // dialog.
            if(!dataHelper.networkUtils.updateNetworkState(context, apiResult)) {
                MessageDialog dialogHelper = new MessageDialog();
                dialogHelper.showSimpleDialog(context, context.getString(pl.renrovel.seris_smart_gps.R.string.networkNotAvailable),
                        apiResult.errorMessage,
                        context.getString(pl.renrovel.seris_smart_gps.R.string.close));
                return;
            }

            // The attachment work runs off the UI thread, and nothing here waits for it.
            new Thread(new ActionRunnable(this, attachment)).start();
        }
    }
}
