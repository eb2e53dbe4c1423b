package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** Job 35: the file explorer and the gallery pick files the test made and hand them back for upload. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private File_Explorer_Activity explorer;

    /** The explorer as a conversation's attach button starts it. */
    @Before
    public void explorerFromTheAttachButton() throws Exception {
        AppHost.installProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), File_Explorer_Activity.class)
                .putExtra("me_reduceImageSize", true).putExtra("me_previewMode", false).putExtra("me_calledID", Map_Activity.class.toString());
        explorer = Robolectric.buildActivity(File_Explorer_Activity.class, intent).setup().get();
    }

    private String rows() {
        ListView list = explorer.findViewById(R.id.fileList);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            s.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText()).append(';');
        return s.toString();
    }

    private void tap(String name) {
        ListView list = explorer.findViewById(R.id.fileList);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        throw new AssertionError(name + " not in " + rows());
    }

    private static Uri made(String name, int bytes) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("Documents");
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[bytes]);
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "pl.renrovel.seris_smart_gps.provider", f);
    }

    private List<Media_helper.FileListItem> returned() throws Exception {
        SignIn.until(() -> explorer.isFinishing());
        ShadowActivity shadow = shadowOf(explorer);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Media_helper.FileListParcel files = Parcels.unwrap(shadow.getResultIntent().getParcelableExtra("me_selectedFiles"));
        return files.fileList;
    }

    @Test
    public void documentsComeFromTheSystemPickerAndGoBackWithTheirSizesAndTheTooBigOnesNamed() throws Exception {
        // then a row per storage volume of the app's external files that is not the primary storage: the host's one
        assertTrue(rows(), rows().startsWith(explorer.getString(R.string.takePicture) + ";" + explorer.getString(R.string.pictures) + ";"
                + explorer.getString(R.string.documents) + ";" + explorer.getString(R.string.downloads) + ";"));
        tap(explorer.getString(R.string.documents));
        ShadowActivity.IntentForResult picker = shadowOf(explorer).getNextStartedActivityForResult();
        assertEquals(11, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals("content://com.android.externalstorage.documents/document/primary:Documents",
                picker.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI).toString());

        ClipData picked = ClipData.newRawUri("", made("cmr.pdf", 1200));
        picked.addItem(new ClipData.Item(made("scan.pdf", 3 << 20)));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(explorer).receiveResult(picker.intent, Activity.RESULT_OK, result);
        List<Media_helper.FileListItem> files = returned();
        assertEquals(1, files.size());
        assertEquals("cmr.pdf", files.get(0).name);
        assertEquals(1200, files.get(0).size);
        assertEquals("Document", files.get(0).transferName);
        assertEquals("[scan.pdf]", shadowOf(explorer).getResultIntent().getStringArrayListExtra("me_errorList").toString());
    }
}
