/*
 * One click handler serves two controls of the file explorer screen, chosen by the action code
 * given at construction. It reads the activity's path history and adapter items directly, then
 * calls back into the activity to reload roots, close, or import.
 */
package app.ui;

import android.view.View;

import com.renrovel.mobile_terminal_4.activities.File_Explorer_Activity;
import com.renrovel.mobile_terminal_4.adapters.File_Explorer_adapter;
import com.renrovel.mobile_terminal_4.helpers.media.Media_helper;

import java.util.ArrayList;
import java.util.List;

public final class FileExplorerClickListener implements View.OnClickListener {
        /**
         * Action code: 0 selects the back behaviour, and any other value selects import.
         */
        public final int action;
        public final File_Explorer_Activity activity;

        public FileExplorerClickListener(File_Explorer_Activity activity, int action) {
            this.action = action;
            this.activity = activity;
        }

        // 0: step back in the path history (or close); otherwise import the selected files
        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            switch (this.action) {
                case 0:
                    File_Explorer_Activity explorerActivity = this.activity;
                    Media_helper.PathInfo pathInfo = explorerActivity.pathInfo;
                    // When history has entries, the whole list is cleared rather than one entry
                    // popped, so any depth returns straight to the roots. With null path info or
                    // empty history the screen closes.
                    if (pathInfo != null && !pathInfo.listHistory.isEmpty()) {
                        explorerActivity.pathInfo.listHistory.clear();
                        explorerActivity.loadRoots();
                        return;
                    }
                    explorerActivity.finish();
                    return;
                default:
                    File_Explorer_Activity hostActivity = this.activity;
                    List<File_Explorer_adapter.FileItem> list = hostActivity.adapter.items;
                    // A null or empty item list returns without calling importMedia, but a list
                    // with nothing selected still reaches it as an empty list.
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    ArrayList<Media_helper.SourceItem> arrayList = new ArrayList<>();
                    for (File_Explorer_adapter.FileItem fileItem : list) {
                        if (fileItem.selected) {
                            // The source item is built with null as its first argument and only
                            // the name and path from the file item.
                            arrayList.add(new Media_helper.SourceItem(null, fileItem.name, fileItem.path));
                        }
                    }
                    hostActivity.importMedia(arrayList);
                    return;
            }
        }
    }
