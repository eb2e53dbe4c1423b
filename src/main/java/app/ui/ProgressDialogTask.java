/*
 * Toggles a loading dialog for a DownloadTaskHost, using the host's animationCache field as the
 * only record of the open dialog. A show run puts the new dialog there; a dismiss run closes it
 * and clears the field, so a dialog closes only when a dismiss run follows its show run.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;

import java.util.Objects;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import pl.renrovel.seris_smart_gps.R;

public final class ProgressDialogTask
implements Runnable {
    public final int kind;
    public final DownloadTaskHost host;

    @Override
    public final void run() {
        // kind 0 shows the download progress dialog, any other kind dismisses it
        switch (this.kind) {
            default: {
                DownloadTaskHost downloadTaskHost = this.host;
                Dialog dialog = downloadTaskHost.animationCache;
                // A null cache means no dialog is recorded, so a repeated dismiss does nothing.
                if (dialog == null) break;
                dialog.dismiss();
                this.host.animationCache = null;
                break;
            }
            case 1: {
                DownloadTaskHost downloadTaskHost = this.host;
                Dialog dialog = downloadTaskHost.animationCache;
                if (dialog == null) break;
                dialog.dismiss();
                this.host.animationCache = null;
                break;
            }
            case 0: {
                DownloadTaskHost downloadTaskHost = this.host;
                AppUtils dialogHelper = AppUtils.InstanceHolder.instance;
                // Fails with NullPointerException before any dialog is built if the host has no
                // owner.
                Objects.requireNonNull(downloadTaskHost.owner);
                Context context = downloadTaskHost.owner.context;
                downloadTaskHost.animationCache = dialogHelper.showLoadingDialog(context, null, context.getString(R.string.downloadingData_dotDotDot));
            }
        }
    }

    public ProgressDialogTask(DownloadTaskHost downloadTaskHost, int n) {
        this.kind = n;
        this.host = downloadTaskHost;
    }
}
