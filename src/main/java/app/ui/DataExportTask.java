/*
 * Any kind other than 1 takes the download path. A successful download is reported in two ways: it
 * sets Session.lastSyncTime, and it posts overlay.updateRegions(1) to the UI thread, so the map is
 * only changed from that thread.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.helpers.ApiRequestTask;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;

/**
 * Job of the region overlay. Kind 0 runs in the background: it downloads the regions (GET
 * /api/region) into the account's regions.json and, when that worked, reloads them on the map.
 * Kind 1 runs on the UI thread and removes the regions from the map.
 */
public final class DataExportTask implements Runnable {
    public final RegionOverlay overlay;
    public final int kind;

    public DataExportTask(RegionOverlay overlay, int kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            overlay.removeRegionsFromMap();
            return;
        }
        ServerApi api = overlay.helper;
        // The request runs with its own clone of the shared account settings, not with
        // Session.accountSettings itself.
        AccountSettings settings = (AccountSettings) Session.accountSettings.clone();
        ServerApi.ApiResult result = api.repeatRequest(overlay.activity, settings,
                new ApiRequestTask(api, overlay.activity, settings, "regions.json"));
        // Both conditions must hold: checkPermissions must return false and the server must answer
        // 200. Otherwise the sync time keeps its old value and the map is not reloaded.
        if (!api.checkPermissions(overlay.activity, result) && result.code == 200) {
            Session.lastSyncTime = System.currentTimeMillis();
            overlay.activity.runOnUiThread(() -> overlay.updateRegions(1));
        }
    }
}
