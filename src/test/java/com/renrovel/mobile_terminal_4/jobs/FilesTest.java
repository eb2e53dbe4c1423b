/*
 * Drives the file explorer activity under Robolectric through its three sources: the system
 * document picker, the gallery and the camera. It then checks what the explorer hands back to its
 * caller. Each test starts from the explorer built before it, taps a row by its label and reads
 * the request the explorer started. It feeds a result back with receiveResult, then reads the
 * explorer's own result intent once it finishes. The files are real files written into the app's
 * external files directories and shared through the FileProvider authority. The gallery reads
 * images through a test ContentProvider registered under the media store authority, whose static
 * list the gallery test fills before tapping.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import androidx.recyclerview.widget.RecyclerView;
import com.renrovel.mobile_terminal_4.MobileTerminalApp;
import com.renrovel.mobile_terminal_4.activities.Gallery_Activity;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.renrovel.mobile_terminal_4.AppHost;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.File_Explorer_Activity;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.media.Media_helper;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import pl.renrovel.seris_smart_gps.R;

/** The file explorer and the gallery pick files the test made and hand them back for upload. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Rebuilt before every test, so result codes and started intents never carry over from one
     * test to the next.
     */
    private File_Explorer_Activity explorer;

    /** The explorer as a conversation's attach button starts it. */
    @Before
    public void explorerFromTheAttachButton() throws Exception {
        AppHost.installProviders();
        // me_calledID is asserted later to come back unchanged in the explorer's result intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), File_Explorer_Activity.class)
                .putExtra("me_reduceImageSize", true).putExtra("me_previewMode", false).putExtra("me_calledID", Map_Activity.class.toString());
        // setup() takes the activity through create, start and resume, so the list is populated
        // before any tap.
        explorer = Robolectric.buildActivity(File_Explorer_Activity.class, intent).setup().get();
    }

    /**
     * Builds each adapter row's view afresh and joins the name texts with ';'. Two rows A and B
     * give "A;B;". Used for prefix assertions and failure messages.
     */
    private String rows() {
        ListView list = explorer.findViewById(R.id.fileList);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            s.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText()).append(';');
        return s.toString();
    }

    /**
     * Matches the name text exactly. When no row matches, the assertion error lists every row, so
     * a renamed label shows up in the failure.
     */
    private void tap(String name) {
        ListView list = explorer.findViewById(R.id.fileList);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString().equals(name)) {
                // performItemClick goes through the ListView's item click listener, the same path
                // as a user's tap. The position doubles as the id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        throw new AssertionError(name + " not in " + rows());
    }

    /**
     * Writes a file of zero bytes of the given length into the Documents external files directory
     * and returns its content URI under the app's FileProvider authority. getUriForFile throws
     * IllegalArgumentException if the file lies outside the provider's configured paths.
     */
    private static Uri made(String name, int bytes) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("Documents");
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[bytes]);
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "pl.renrovel.seris_smart_gps.provider", f);
    }

    /**
     * Waits until the explorer finishes, requires RESULT_OK, then unwraps the Parceler parcel in
     * me_selectedFiles into its file list. A cancelled result fails on the result code rather than
     * later on a null parcel.
     */
    private List<Media_helper.FileListItem> returned() throws Exception {
        // The explorer may finish some time after receiving the result, so this polls instead of
        // checking once.
        SignIn.until(() -> explorer.isFinishing());
        ShadowActivity shadow = shadowOf(explorer);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Media_helper.FileListParcel files = Parcels.unwrap(shadow.getResultIntent().getParcelableExtra("me_selectedFiles"));
        return files.fileList;
    }

    /**
     * Two documents are picked. The 1200-byte one comes back as a Document with its size. The 3 <<
     * 20 = 3,145,728-byte one is left out and only named in me_errorList. So the explorer's size
     * limit lies between those two sizes.
     */
    @Test
    public void documentsComeFromTheSystemPickerAndGoBackWithTheirSizesAndTheTooBigOnesNamed() throws Exception {
        // then a row per storage volume of the app's external files that is not the primary storage: the host's one
        assertTrue(rows(), rows().startsWith(explorer.getString(R.string.takePicture) + ";" + explorer.getString(R.string.pictures) + ";"
                + explorer.getString(R.string.documents) + ";" + explorer.getString(R.string.downloads) + ";"));
        // The Documents row opens the system document picker instead of listing files in the
        // explorer.
        tap(explorer.getString(R.string.documents));
        ShadowActivity.IntentForResult picker = shadowOf(explorer).getNextStartedActivityForResult();
        // Each source uses its own request code: 11 for documents, 9 for pictures, 8 for the
        // camera.
        assertEquals(11, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The picker is told to start in the Documents folder of primary storage, through the
        // external storage documents provider.
        assertEquals("content://com.android.externalstorage.documents/document/primary:Documents",
                picker.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI).toString());

        // newRawUri holds the first file under an empty label and addItem appends the second. The
        // result therefore carries two clip items and no data URI.
        ClipData picked = ClipData.newRawUri("", made("cmr.pdf", 1200));
        picked.addItem(new ClipData.Item(made("scan.pdf", 3 << 20)));
        Intent result = new Intent();
        result.setClipData(picked);
        // receiveResult delivers the result to the explorer as the answer to the exact intent it
        // started.
        shadowOf(explorer).receiveResult(picker.intent, Activity.RESULT_OK, result);
        List<Media_helper.FileListItem> files = returned();
        // Only one of the two picked files is returned.
        assertEquals(1, files.size());
        assertEquals("cmr.pdf", files.get(0).name);
        assertEquals(1200, files.get(0).size);
        assertEquals("Document", files.get(0).transferName);
        // Rejected files are reported by name only, in a separate string list extra.
        assertEquals("[scan.pdf]", shadowOf(explorer).getResultIntent().getStringArrayListExtra("me_errorList").toString());
    }

    /** The device's media store as the gallery reads it: the images the test made. */
    public static class MediaStoreOfTheTest extends ContentProvider {
        /**
         * Static, so the test can fill it before the provider is created, and cleared at the start
         * of the test that uses it. The id of an image is its list index plus one, so the first
         * image has id 1.
         */
        static final List<File> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds a fresh cursor per query with the same three columns whatever projection is
            // asked for. The columns are _ID, DATE_MODIFIED and DATA, where DATA is the file path.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.DATA});
            for (int i = 0; i < images.size(); i++)
                if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(String.valueOf(i + 1)))
                    c.addRow(new Object[] {i + 1, images.get(i).lastModified() / 1000, images.get(i).getPath()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps the id back to a list index, so id 1 is index 0. A non-numeric last segment
            // throws NumberFormatException and an id out of range throws
            // IndexOutOfBoundsException.
            return ParcelFileDescriptor.open(images.get(Integer.parseInt(uri.getLastPathSegment()) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same JPEG type.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not served: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), name);
        f.getParentFile().mkdirs();
        // Produces a real 40 by 30 JPEG at quality 90, so the file is a decodable image and not
        // just bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(f));
        return f;
    }

    @Test
    public void picturesAreSelectedInTheGalleryAndGoBackThroughTheExplorer() throws Exception {
        // Empties the shared static list first, so images from an earlier test never show up in
        // the grid.
        MediaStoreOfTheTest.images.clear();
        MediaStoreOfTheTest.images.add(photo("IMG_1.jpg"));
        MediaStoreOfTheTest.images.add(photo("IMG_2.jpg"));
        // Registered under the media store authority, so queries on MediaStore URIs from the
        // gallery reach this provider.
        Robolectric.setupContentProvider(MediaStoreOfTheTest.class, MediaStore.AUTHORITY);
        tap(explorer.getString(R.string.pictures));
        ShadowActivity.IntentForResult open = shadowOf(explorer).getNextStartedActivityForResult();
        assertEquals(9, open.requestCode);
        // The explorer asks the gallery for multiple selection through its own extra, not through
        // EXTRA_ALLOW_MULTIPLE.
        assertTrue(open.intent.getBooleanExtra("me_allowMultipleSelection", false));
        // Built from the exact intent the explorer started, so the gallery sees the same extras
        // and request.
        Gallery_Activity gallery = Robolectric.buildActivity(Gallery_Activity.class, open.intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler_view);
        // Polls until both cards are laid out in the grid before touching them.
        SignIn.until(() -> grid.getChildCount() == 2);
        // The long press enters selection with the first card and the plain click adds the second,
        // which the count of 2 below confirms.
        grid.getChildAt(0).findViewById(R.id.mediastoreCardView).performLongClick();
        grid.getChildAt(1).findViewById(R.id.mediastoreCardView).performClick();
        assertEquals(gallery.getString(R.string.selected) + ": 2", ((TextView) gallery.findViewById(R.id.text)).getText().toString());
        // The floating button confirms the selection and makes the gallery finish with its result.
        gallery.findViewById(R.id.gallery_fab).performClick();
        SignIn.until(gallery::isFinishing);
        // The runner does not link the two activities, so the gallery's result code and intent are
        // handed to the explorer by hand.
        shadowOf(explorer).receiveResult(open.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        List<Media_helper.FileListItem> files = returned();
        // Order follows the grid: IMG_1 first, then IMG_2.
        assertEquals("IMG_1.jpg IMG_2.jpg", files.get(0).name + " " + files.get(1).name);
        assertEquals("Picture", files.get(0).transferName);
        // The explorer echoes the request code of the source the files came from.
        assertEquals(9, shadowOf(explorer).getResultIntent().getIntExtra("myRequestCode", 0));
        assertEquals(Map_Activity.class.toString(), shadowOf(explorer).getResultIntent().getStringExtra("me_calledID"));
    }

    /**
     * With no camera feature, the explorer only shows a dialog. With the feature and a resolvable
     * capture activity, it starts the capture with an EXTRA_OUTPUT URI from the app's own
     * provider. On RESULT_OK it finishes, reports request code 8 and broadcasts a media scan for
     * the file.
     */
    @Test
    public void theCameraTakesThePhotoIntoTheAppsFilesThroughItsProvider() throws Exception {
        tap(explorer.getString(R.string.takePicture));
        // No camera feature is declared by default, so the first tap yields only the
        // camera-missing dialog, whose message must not be empty.
        assertTrue(SignIn.message(SignIn.dialog(explorer.getString(R.string.camera_missing))).length() > 0);

        // Declaring the feature is not enough on its own: a capture activity must also resolve,
        // which the ResolveInfo below supplies.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registered for a bare ACTION_IMAGE_CAPTURE intent, which is what the explorer's capture
        // request resolves against.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        tap(explorer.getString(R.string.takePicture));
        ShadowActivity.IntentForResult capture = shadowOf(explorer).getNextStartedActivityForResult();
        assertEquals(8, capture.requestCode);
        // The explorer launches the resolved component explicitly.
        assertEquals("com.example.camera.Capture", capture.intent.getComponent().getClassName());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("pl.renrovel.seris_smart_gps.provider", output.getAuthority());
        // The try-with-resources closes the stream, so the file's length is final before the
        // result arrives.
        try (OutputStream out = explorer.getContentResolver().openOutputStream(output)) { // what the camera does
            out.write(new byte[] {1, 2, 3});
        }
        // The result carries no data intent, so the file behind EXTRA_OUTPUT is the only outcome.
        shadowOf(explorer).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Unlike the picker path, the explorer is already finishing right after the result, so no
        // polling is needed.
        assertTrue(explorer.isFinishing());
        assertEquals(8, shadowOf(explorer).getResultIntent().getIntExtra("myRequestCode", 0));
        // capturedPhotoPath names the file that the output URI pointed to. Its 3-byte length
        // proves the write landed there.
        File taken = new File(MobileTerminalApp.capturedPhotoPath);
        assertEquals(3, taken.length());
        // findFirst().get() throws if no scan broadcast was sent, which fails the test.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        // The scan is requested with the plain file URI, not the content URI that the camera wrote
        // through.
        assertEquals(Uri.fromFile(taken), scan.getData());
    }
}
