/*
 * Handles results returned to an activity and appends the chosen attachments to a list owned by
 * the caller. onActivityResult picks the request code, letting a "myRequestCode" intent extra
 * override the passed one. For code 8, a successful result turns the file at
 * MobileTerminalApp.capturedPhotoPath into a scaled copy in the temp directory, and a cancel
 * deletes that file. Codes 9 and 10 are handled only when the result is OK and the intent's
 * "me_calledID" matches the caller's. collectResults then shows skipped files in a dialog and
 * copies the parcelled file list into the caller's list.
 */
package com.renrovel.mobile_terminal_4.helpers.media;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.renrovel.mobile_terminal_4.MobileTerminalApp;

import app.ui.MessageDialog;
import app.ui.FileHelper;
import app.ui.Logger2;
import org.parceler.Parcels;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class MediaResultHandler {

    public final void collectResults(@NonNull Context context, @NonNull Intent data, @Nullable List<Media_helper.FileListItem> fileListItems) {
        // The skipped-files dialog is shown only when a target list is given, so passing null
        // suppresses both the dialog and the adding of files.
        if (data.hasExtra("me_errorList") && fileListItems != null) {
            ArrayList<String> loopMediaErrorFileList = data.getStringArrayListExtra("me_errorList");
            if (loopMediaErrorFileList != null && !loopMediaErrorFileList.isEmpty()) {
                StringBuilder mess = new StringBuilder();
                for (String s : loopMediaErrorFileList) {
                    // Each skipped name ends with a newline and is appended after the localized
                    // message text, so the dialog lists one file per line.
                    mess.append(s).append("\n");
                }
                new MessageDialog().showSimpleDialog(context, context.getString(R.string.messageSending),
                        context.getString(R.string.filesAreTooBigAndWasSkipped).concat(mess.toString()), context.getString(R.string.close)
                );
            }
        }

        if (data.hasExtra("me_selectedFiles")) {
            // The extra holds a Parceler wrapper; unwrap restores the FileListParcel, and an empty
            // list adds nothing.
            Media_helper.FileListParcel parcel = (Media_helper.FileListParcel) Parcels.unwrap(data.getParcelableExtra("me_selectedFiles"));
            if (parcel != null && !parcel.fileList.isEmpty() && fileListItems != null) {
                for (Media_helper.FileListItem i : parcel.fileList) {
                    // Each field, transferName included, is copied into a new FileListItem, so the
                    // parcel's own objects are never placed in the caller's list.
                    Media_helper.FileListItem newItem = new Media_helper.FileListItem(i.name, i.fileNameWithPath);
                    newItem.contentUri = i.contentUri;
                    newItem.changed = i.changed;
                    newItem.orgFileNameWithPath = i.orgFileNameWithPath;
                    newItem.transferName = i.transferName;
                    newItem.size = i.size;
                    fileListItems.add(newItem);
                }
            }
        }
    }

    public void onActivityResult(@NonNull Context context, int cr, int rc, @Nullable Intent data,
                                 @NonNull String me_calledID, AppCompatTextView tvAttachmentCount, AppCompatTextView tvAttachmentSize,
                                 @NonNull List<Media_helper.FileListItem> fileListItems) {
        // cr is the request code the activity received and rc is its result code.
        int myRequestCode = cr;
        if (data != null) {
            if (data.hasExtra("myRequestCode"))
                myRequestCode = data.getIntExtra("myRequestCode", 0);
        }
        if (myRequestCode == 8) {
            Media_helper mh = new Media_helper();
            if (rc == android.app.Activity.RESULT_OK) {
                String folderPath = Media_helper.getTempDirectoryPath();
                FileHelper fileHelper = FileHelper.Holder.INSTANCE;
                // If the temp directory cannot be ensured, nothing is added and the captured file
                // is left in place.
                if (fileHelper.ensureDirectory(folderPath)) {
                    String srcFileNameWithPath = MobileTerminalApp.capturedPhotoPath;
                    File sourceFile = new File(srcFileNameWithPath);
                    String name = sourceFile.getName();
                    String baseName = fileHelper.removeExtension(name);
                    String ext = fileHelper.getExtension(name);
                    // Random suffix keeps the copied file name unique
                    String newFileName = baseName + "-" + Math.abs(MobileTerminalApp.random.nextInt()) + ext;
                    String fileNameWithPath = new File(folderPath, newFileName).toString();
                    // A null result from buildScaledItem means no item is added, and the captured
                    // file stays where it is.
                    Media_helper.FileListItem fileListItem = mh.buildScaledItem(context, null, sourceFile.getName(), srcFileNameWithPath, fileNameWithPath);
                    if (fileListItem != null) {
                        Media_helper.FileListItem newItem = new Media_helper.FileListItem(fileListItem.name, fileListItem.fileNameWithPath);
                        newItem.contentUri = fileListItem.contentUri;
                        newItem.changed = fileListItem.changed;
                        newItem.orgFileNameWithPath = fileListItem.orgFileNameWithPath;
                        // Unlike collectResults, transferName here is not copied but derived from
                        // the file category of the item's name.
                        newItem.transferName = fileHelper.getFileCategory(fileListItem.name);
                        newItem.size = fileListItem.size;
                        fileListItems.add(newItem);
                    }
                }
            } else {
                // Only RESULT_CANCELED deletes the captured file; any other non-OK result leaves
                // it on disk.
                if (rc == android.app.Activity.RESULT_CANCELED) {
                    String name = MobileTerminalApp.capturedPhotoPath;
                    if (name != null && !name.isEmpty()) {
                        try {
                            File file = new File(name);
                            // Only an existing regular file is deleted; the boolean result of
                            // delete is ignored.
                            if (file.exists() && !file.isDirectory()) {
                                //noinspection ResultOfMethodCallIgnored
                                file.delete();
                            }
                        } catch (SecurityException e) {
                            // A SecurityException is logged and not rethrown, so a cancelled
                            // result never fails because of the cleanup.
                            Logger2.error("(_deleteFile) ", e);
                        }
                    }
                }
            }

        } else {

            // Matching me_calledID skips results meant for another caller, and a null intent skips
            // this branch entirely.
            if (data != null && me_calledID.equals(data.getStringExtra("me_calledID"))) {
                if ((myRequestCode == 9 || (myRequestCode == 10)) && rc == android.app.Activity.RESULT_OK)
                    collectResults(context, data, fileListItems);
            }
        }
    }

    /**
     * The context argument is not stored, and each call receives its own context instead.
     */
    public MediaResultHandler(Context context) {
    }
}
