/*
 * Handles clicks on report list items. A click first checks the network. It then takes the clicked
 * FileItem from the adapter's visibleItems and derives a file name from the last segment of its
 * result path. Finally it starts a MapSyncTask on a new thread, passing this handler, that name
 * and the item. The static openOrDownloadFile opens the named file from the external cache
 * directory when it is present. Otherwise it downloads the file there through ServerApi, wrapping
 * the work in a busy indicator. setAdapter has to be called before any click, because onItemClick
 * reads the adapter.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

import java.io.File;

import pl.renrovel.seris_smart_gps.R;

import valvirel.MapSyncTask;

public class ReportItemClickHandler implements ReportViewHolder.ClickListener {
    private final Context context;
    private AutoReportsAdapter adapter;
    private final AppUtils func = AppUtils.InstanceHolder.instance;

    /**
     * Static and given the handler explicitly, so it works through that handler's private context
     * and func fields.
     */
    public static void openOrDownloadFile(ReportItemClickHandler mainContext, String fileName, FileItem item) {
        int nResultCode;
        String cacheDir = mainContext.context.getExternalCacheDir().toString();
        File outFile = new File(cacheDir, fileName);

        // A readable file with the same name in the cache directory is opened as is and no
        // download happens.
        if (outFile.exists() && outFile.canRead()) {
            mainContext.func.openAttachment(mainContext.context, outFile);
            return;
        }

        ServerApi.ApiResult result;
        try {
            mainContext.func.sendBusyOn(
                    mainContext.context,
                    mainContext.context.getString(R.string.downloadingFile_dotDotDot));
            okhttp3.OkHttpClient httpClient = ServerApi.clientConfig;
            result = ServerApi.ServerApiHolder.INSTANCE.writeFileFromUrl(mainContext.context, item.getResultPath(), cacheDir, fileName);

            nResultCode = result.code;
            // Only code 200 counts as success. A 200 with null data neither opens a file nor shows
            // an error.
            if (nResultCode == 200) {
                if(result.data != null) {
                    mainContext.func.openAttachment(mainContext.context,
                        new File((String)result.data.get("fileNameWithPath")));
                }
            } else {
                MessageDialog helper = new MessageDialog();
                helper.showSimpleDialog(mainContext.context, mainContext.context.getString(R.string.downloadingData),mainContext.context.getString(R.string.downloadingErrorTryAgain),
                        mainContext.context.getString(R.string.close));
            }
        } finally {
            // Runs on every path out of the try, including when the download throws, so the busy
            // indicator is always cleared.
            mainContext.func.sendBusyOff(mainContext.context);
        }
    }

    public ReportItemClickHandler(Context context) {
        this.context = context;
    }

    public void setAdapter(AutoReportsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(int position, View clickedView) {

        ServerApi.ApiResult st = new ServerApi.ApiResult();
        // When this returns false, it has filled st.errorMessage, which the dialog shows.
        if(!func.updateNetworkState(context, st)) {
            MessageDialog helper = new MessageDialog();
            helper.showSimpleDialog(context, context.getString(R.string.networkNotAvailable), st.errorMessage, context.getString(R.string.close));
            return;
        }

        FileItem item = null;
        if(adapter.visibleItems != null && adapter.visibleItems.size() != 0) {
            // The click position is used directly as an index into visibleItems.
            item = (FileItem)adapter.visibleItems.get(position);
        }

        Uri fileUrl = Uri.parse(item.getResultPath());
        // For example, a result path ending in /reports/r1.pdf gives r1.pdf.
        final String nameWithPath = fileUrl.getLastPathSegment();

        if(nameWithPath != null && !nameWithPath.isEmpty()) {
            // The task runs on its own thread rather than on the thread that delivered the click.
            Thread thread = new Thread(new MapSyncTask(this, nameWithPath, item));
            thread.start();
        } else {
            MessageDialog helper = new MessageDialog();
            helper.showSimpleDialog(context, context.getString(R.string.downloadingData), context.getString(R.string.fileNameEmpty),
                    context.getString(R.string.close));
        }
    }
}
