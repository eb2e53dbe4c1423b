/*
 * Turns a set of picked files into FileListItem records for the calling screen, shrinking pictures
 * into JPEG temp files when asked. ConvertFilesTask walks the SourceItem list in the background,
 * sizes each file and routes pictures through buildScaledItem, which picks a sample size and
 * quality from the image's longer side and hands the streams to writeScaledBitmap for decoding,
 * EXIF rotation and recompression. Items above a size limit are set aside by name, and the rest go
 * into a FileListParcel. When the task ends, the parcel and the rejected names go back through an
 * Intent result, and the activity that the callback points to is finished. The other nested
 * classes are plain data holders passed between activities via Parceler.
 */
package com.renrovel.mobile_terminal_4.helpers.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.renrovel.mobile_terminal_4.MobileTerminalApp;
import com.renrovel.mobile_terminal_4.activities.File_Explorer_Activity;
import com.renrovel.mobile_terminal_4.activities.Gallery_Activity;

import app.ui.CallbackHub;
import app.ui.FileHelper;
import app.ui.Logger2;
import org.parceler.Parcels;
import okio.Okio;
import app.ui.ResourceProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class Media_helper {
    /**
     * Has no methods; onPostExecute casts the callback to CallbackHub, so any callback given to
     * ConvertFilesTask has to be a CallbackHub.
     */
    public interface Callback {}

    public static class ConvertFilesTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Held weakly so that the running task does not keep the activity reachable; onPreExecute
         * and doInBackground read it with get().
         */
        public final WeakReference<Activity> activityRef;
        public ProgressDialog progressDialog;
        public final boolean convertImages;
        public final List<SourceItem> sourceItems;
        /**
         * Collects the items that pass the size limit; onPostExecute wraps it as the
         * me_selectedFiles extra.
         */
        public final FileListParcel result = new FileListParcel();
        /**
         * Names of the items over the size limit; it is created as an ArrayList, so the cast to
         * ArrayList in onPostExecute holds.
         */
        public final List<String> errorList = new ArrayList<>();
        public final Callback callback;

        public ConvertFilesTask(Activity activity, boolean convertImages, List<SourceItem> sourceItems, Callback callback) {
            activityRef = new WeakReference<>(activity);
            this.convertImages = convertImages;
            this.sourceItems = sourceItems;
            this.callback = callback;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // A null or empty list ends the task with no items, and onPreExecute has not shown the
            // dialog in that case.
            if (sourceItems == null || sourceItems.isEmpty()) return false;

            String tempPath = getTempDirectoryPath();
            FileHelper fh = FileHelper.Holder.INSTANCE;
            // The temp directory is only needed when pictures may be rescaled, so failing to
            // create it stops the task only in that mode.
            if (convertImages && !fh.ensureDirectory(tempPath)) return false;

            Media_helper media = new Media_helper();
            Context context = activityRef.get();
            ResourceProvider resourceProvider = new ResourceProvider(context);

            for (int i = 0; i < sourceItems.size(); i++) {
                SourceItem source = sourceItems.get(i);
                // Progress counts from 1, so after the last item the bar reads sourceItems.size(),
                // the max set in onPreExecute.
                publishProgress(i + 1);

                FileListItem item = new FileListItem(source.name, source.path);
                item.orgFileNameWithPath = source.path;
                item.contentUri = source.contentUri;
                // getFileCategory decides whether this item is rescaled; only the "Picture"
                // category is converted.
                item.transferName = fh.getFileCategory(source.name);

                // Non-pictures, and every item when convertImages is false, keep their original
                // path and only have their size looked up through a separate item, with 0 used
                // when the provider returns null.
                if (!convertImages || !item.transferName.equals("Picture")) {
                    FileListItem sizeItem = new FileListItem(item.name, item.fileNameWithPath);
                    sizeItem.contentUri = item.contentUri;
                    Long size = resourceProvider.getFileSize(sizeItem);
                    item.size = size != null ? size : 0;
                } else {
                    String sourceName = source.name;
                    // The temp name is the source name without its extension, a dash, this suffix
                    // and the lowercased extension, so temp copies of pictures with the same name
                    // get distinct names.
                    int randomSuffix = Math.abs(MobileTerminalApp.random.nextInt());
                    File tempFile;
                    if (sourceName == null) {
                        tempFile = null;
                    } else {
                        String extension = fh.getExtension(sourceName).toLowerCase();
                        String baseName = fh.removeExtension(sourceName) + "-" + randomSuffix;
                        tempFile = new File(tempPath, baseName.concat(extension));
                        int copyIndex = 1;
                        while (tempFile.exists()) {
                            // This candidate is built without tempPath, so
                            // it differs in directory and form from the first name tried.
                            tempFile = new File(baseName + "(" + copyIndex + ")" + extension);
                            copyIndex++;
                        }
                    }
                    if (tempFile != null) {
                        String path = (new File(tempFile.toString())).toString();
                        // buildScaledItem reads from source.contentUri or the original path and
                        // writes the JPEG to path.
                        FileListItem scaledItem = media.buildScaledItem(context, source.contentUri, source.name, item.fileNameWithPath, path);
                        // A null result (missing name or path, or a non-positive provider size)
                        // leaves item.size at 0 and keeps the original path.
                        if (scaledItem != null) {
                            item.size = scaledItem.size;
                            // Path and uri switch to the temp copy only when a JPEG was actually
                            // written; otherwise the original file is kept with the size
                            // buildScaledItem measured.
                            if (scaledItem.changed) {
                                item.fileNameWithPath = scaledItem.fileNameWithPath;
                                item.contentUri = scaledItem.contentUri;
                                item.changed = true;
                            }
                        }
                    }
                }

                // 2097152 is 2 × 1024 × 1024; an item over it is reported by name instead of being
                // sent, and an item of exactly that size still passes.
                if (item.size > 2097152L) errorList.add(item.name);
                else result.fileList.add(item);
            }

            return true;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; the dialog cannot be cancelled, so the
            // user waits for the whole batch.
            progressDialog = new ProgressDialog(activityRef.get());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(activityRef.get().getString(R.string.convertingFiles));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            if (sourceItems != null && !sourceItems.isEmpty()) {
                progressDialog.setMax(sourceItems.size());
                progressDialog.show();
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // values[0] is the 1-based item index passed to publishProgress.
            progressDialog.setProgress(values[0]);
        }

        @Override
        public void onPostExecute(Boolean success) {
            if (progressDialog != null) progressDialog.dismiss();
            if (callback != null) {
                // Hand the converted files back to the activity that started the task
                CallbackHub hub = (CallbackHub) callback;
                // Kind 4 means the target is a File_Explorer_Activity; any other kind is cast to
                // Gallery_Activity.
                switch (hub.kind) {
                    case 4: {
                        File_Explorer_Activity activity = (File_Explorer_Activity) hub.target;
                        // The file explorer returns a result when either list has entries, so a
                        // batch in which every file was too large still comes back, carrying only
                        // me_errorList.
                        if (result.fileList.size() <= 0 && errorList.size() <= 0) break;
                        Intent intent = new Intent();
                        intent.putExtra("me_selectedFiles", Parcels.wrap(result));
                        intent.putExtra("me_calledID", activity.calledId);
                        if (errorList.size() > 0) {
                            intent.putStringArrayListExtra("me_errorList", (ArrayList<String>) errorList);
                        }
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                        break;
                    }
                    default: {
                        Gallery_Activity activity = (Gallery_Activity) hub.target;
                        // The gallery returns only when at least one item passed; if every file
                        // was over the limit, it stays open and errorList is not returned.
                        if (result.fileList.size() > 0) {
                            Intent intent = new Intent();
                            intent.putExtra("me_selectedFiles", Parcels.wrap(result));
                            intent.putExtra("me_calledID", activity.calledId);
                            if (errorList.size() > 0) {
                                intent.putStringArrayListExtra("me_errorList", (ArrayList<String>) errorList);
                            }
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                        break;
                    }
                }
            }
        }
    }

    public static class FileListParcel {
        public List<FileListItem> fileList;
        public FileListParcel() {
            super();
            // Starts with an empty list, so doInBackground can add to result.fileList without a
            // null check.
            fileList = new ArrayList<>();
        }
    }

    public static class FileListItem {
        public String name;              // Original file name
        public String fileNameWithPath;  // File name with path, points to a temp file
                                         // when the bitmap was rescaled
        public String orgFileNameWithPath;  // Original full file name
        public String senderId;
        public long size;

        public Uri contentUri;           // Content uri of the source, null after the bitmap was rescaled

        public String transferName;      // File type name, e.g. "Picture"
        public boolean changed;          // Identifies if fileNameWithPath was changed by application

        public FileListItem(String name, String fileNameWithPath) {
            super();
            this.name = name;
            // These strings start empty, not null, so the parcel wrapper writes empty strings for
            // fields that were never set.
            this.orgFileNameWithPath = "";
            this.fileNameWithPath = fileNameWithPath;
            this.changed = false;
            this.transferName = "";
            this.senderId = "";
        }
    }

    public static class SourceItem {
            public String name;
            public String path;
            public Uri contentUri;

            public SourceItem(Uri uri, String name, String path) {
                this.contentUri = uri;
                this.name = name;
                this.path = path;
            }
        }

    public static class PathInfo {
        public String actualPath;
        public List<String> listHistory;

        public PathInfo() {
            super();
            // These defaults are replaced on parcel read by whatever was written, including null.
            actualPath = "root";
            listHistory = new ArrayList<>();
        }
    }

    public static String getTempDirectoryPath() {
        // The temp directory sits under Logger2.externalPath; doInBackground creates it when
        // converting images.
        return Logger2.externalPath + MobileTerminalApp.fileSeparator + "temp";
    }

    public Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The rotation is applied while copying into a new bitmap with filtering on; the caller
        // replaces its reference with this result.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public final void writeScaledBitmap(String orgFileNameWithPath,
                                   String fileNameWithPath,
                                   FileListItem item,
                                   int sampleSize,
                                   int quality,
                                   InputStream inputStream,
                                   FileOutputStream fos) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An inSampleSize of n decodes every nth pixel in each direction, e.g. 4 turns a 4000 ×
        // 3000 picture into 1000 × 750.
        options.inSampleSize = sampleSize;

        // The stream is read once into memory, so the decode and, on P and later, the EXIF data
        // both read from the same bytes.
        byte[] data = Okio.buffer(Okio.source(inputStream)).readByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // A null decode ends the method before the output is touched, and the caller's catch logs
        // it with the item unchanged.
        if (bitmap == null) throw new IOException("Bitmap could not be decoded");

        try {
            int orientation = ExifInterface.ORIENTATION_NORMAL;

            // From Android P the EXIF data is read from the buffered bytes; earlier versions read
            // it from the file at orgFileNameWithPath.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
            else {
                ExifInterface ei = new ExifInterface(orgFileNameWithPath);
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }

            int rotationAngle = 0;

            // Only the three rotate orientations are handled; mirrored and other values leave the
            // image as decoded.
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }
            if (rotationAngle != 0) bitmap = rotateBitmap(bitmap, rotationAngle);
        }
        catch (IOException e) {
            // An unreadable EXIF block only skips the rotation; the picture is still compressed
            // below.
            Logger2.error("(rotateImageIfRequired) ", e);
        }
        // Undecodable data has already ended the method with an IOException above.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        bitmap.recycle();

        item.changed = true;
        item.fileNameWithPath = fileNameWithPath;
        item.orgFileNameWithPath = orgFileNameWithPath;
        // The size is the output channel's size after compression, i.e. the bytes written to the
        // temp file.
        item.size = fos.getChannel().size();
        // contentUri is cleared so that receivers read the temp file at fileNameWithPath.
        item.contentUri = null;
    }

    public FileListItem buildScaledItem(Context context, Uri uri, String name, String fileNameWithPath, String tempFileWithPath) {
        FileListItem scaleItem = null;
        long length = 0;

        // Any missing name or path yields null, and the caller keeps the original file.
        if (name == null || name.isEmpty() || fileNameWithPath == null || fileNameWithPath.isEmpty() || tempFileWithPath == null || tempFileWithPath.isEmpty()) {
            return null;
        }
        scaleItem = new Media_helper.FileListItem(name, fileNameWithPath);
        scaleItem.contentUri = uri;

        boolean sizeWasDetermined = false;
        ResourceProvider rp = new ResourceProvider(context);
        // A provider size of 0 or less returns null; a null size falls back to the length of the
        // file at fileNameWithPath, and that case later reads from the file instead of the uri.
        Long sizeInKb = rp.getUriFileSize(uri);
        File file = null;

        if (sizeInKb != null) {
            if (sizeInKb <= 0) return null;
            length = sizeInKb;
            sizeWasDetermined = true;
        }
        else {
            file = new File(fileNameWithPath);
            length = file.length();
        }

        scaleItem.size = length;

        int sampleSize = 4;
        int quality = 25;
        // 0x28000 is 163840; below it nothing is written, so the item keeps its original path and
        // changed stays false.
        if (length >= 0x28000) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Only the bounds are decoded, and always from the path, even for uri sources; a
            // failed decode leaves -1 in outWidth and outHeight, which lands in the width <= 2000
            // branch.
            BitmapFactory.decodeFile(fileNameWithPath, options);
            int width = options.outWidth;
            // Traced through the chain below: a longer side of 1800 px gives sample 1 and quality
            // 40, 3000 gives 2 and 40, 4500 gives 2 and 25, 5500 gives 4 and 40, 7000 gives 4 and
            // 30, and 9000 gives 6 and 30.
            int height = options.outHeight;

            // use the longer side of the picture
            width = height > width ? height : width;

            // sample size and JPEG quality chosen by the longer side
            if (width <= 2000) { sampleSize = 1; quality = 40; }
            else if (width > 8000) { sampleSize = 6; quality = 30; }
            else if (width > 6000) { quality = 30; }
            else if (width > 5000) { quality = 40; }
            else if (width > 4000) { sampleSize = 2; }
            else { sampleSize = 2; quality = 40; }

            // With no provider size, the source is opened as a file; otherwise it is opened
            // through the content resolver. Both streams close via try-with-resources, and an
            // IOException leaves scaleItem with its measured size and changed false.
            if (!sizeWasDetermined) {
                try (InputStream in = new FileInputStream(file);
                     FileOutputStream fos = new FileOutputStream(tempFileWithPath)) {
                    writeScaledBitmap(fileNameWithPath, tempFileWithPath, scaleItem, sampleSize, quality, in, fos);
                }
                catch (IOException e) {
                    Logger2.error("(scaleFileBitmap) ", e);
                }
            }
            else if (uri != null && context != null) {
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     FileOutputStream fos = new FileOutputStream(tempFileWithPath)) {
                    writeScaledBitmap(fileNameWithPath, tempFileWithPath, scaleItem, sampleSize, quality, in, fos);
                }
                catch (IOException e) {
                    Logger2.error("(scaleUriBitmap) ", e);
                }
            }
        }
        // Returned whether or not rescaling succeeded; callers check changed to tell the two cases
        // apart.
        return scaleItem;
    }
}
