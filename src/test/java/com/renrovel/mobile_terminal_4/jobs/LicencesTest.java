/*
 * Exercises the licence manager on the login form against the test server that SignIn runs.
 * Licences are added and edited through one dialog driven by save. Each change is checked on
 * screen and in the JSON file at LicenseStore.storePath. A licence is chosen back into the form,
 * the list is read again after SignIn.restart through the drop-down, and a licence is deleted
 * after a confirmation. A second test covers the dialog's three rejections. Every step that opens
 * or closes a dialog idles the main looper before reading views, so that posted work has already
 * run.
 */
package com.renrovel.mobile_terminal_4.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.Session;
import com.renrovel.mobile_terminal_4.SignIn;
import com.renrovel.mobile_terminal_4.activities.Settings_Activity;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import pl.renrovel.seris_smart_gps.R;
import valvirel.LicenseStore;

/** Saved licences are added, edited, chosen and deleted in the licence manager, and outlive a restart. */
@RunWith(RobolectricTestRunner.class)
public class LicencesTest {
    /**
     * Runs after every test, including failing ones.
     */
    @After
    public void stop() throws Exception {
        SignIn.stop();
    }

    @Test
    public void licencesAreAddedEditedChosenAndDeletedAndOutliveARestart() throws Exception {
        // The server must be started with its data before the form is opened.
        SignIn.server(SignIn.DATA);
        Settings_Activity form = SignIn.loginForm(SignIn.map(null)).get();
        RecyclerView list = manager(form);
        save(form.findViewById(R.id.licenseAdd), "Fleet A", "anna", "secret");
        save(form.findViewById(R.id.licenseAdd), "Fleet B", "ben", "pass2");
        // Edits the second row, changing only the name and leaving login and password as they are.
        // A valid save closes the dialog, so isShowing is false.
        assertFalse(save(list.getChildAt(1).findViewById(R.id.licenseEditImg), "Fleet Bee", null, null).isShowing());
        assertEquals("Fleet Bee", ((TextView) list.getChildAt(1).findViewById(R.id.licenseNameTxt)).getText().toString());
        // The store is a JSON array in list order. Index 1 holds the renamed licence, so an edit
        // replaces the entry in place rather than appending one.
        JSONArray saved = new JSONArray(new String(Files.readAllBytes(new File(LicenseStore.storePath).toPath())));
        assertEquals("Fleet A", saved.getJSONObject(0).getString("licenseName"));
        assertEquals("Fleet Bee", saved.getJSONObject(1).getString("licenseName"));

        // Clicking a row chooses it: the manager closes and the form takes that licence's name,
        // login and password.
        list.getChildAt(1).performClick(); // chosen: back on the login form
        shadowOf(Looper.getMainLooper()).idle();
        assertForm(form, "Fleet Bee", "ben", "pass2");

        // After the restart the form can only know the licences from the store file.
        SignIn.restart();
        form = SignIn.loginForm(SignIn.map(null)).get();
        AutoCompleteTextView licence = form.findViewById(R.id.licenseName);
        licence.performClick(); // the drop-down of saved licences, read back from lic.json
        // Both saved licences are offered, in saved order.
        assertEquals(2, licence.getAdapter().getCount());
        ListView items = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Choosing the first drop-down row fills login and password together with the name.
        items.performItemClick(licence.getAdapter().getView(0, null, items), 0, 0);
        assertForm(form, "Fleet A", "anna", "secret");

        list = manager(form);
        // Delete asks for confirmation first, naming the licence in the message.
        list.getChildAt(0).findViewById(R.id.licenseDeleteImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete the license Fleet A?", ((TextView) delete.findViewById(R.id.message)).getText().toString());
        delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // also removes files/<loginHash>: with the digest name left empty, all of files/
        shadowOf(Looper.getMainLooper()).idle();
        // Session.accounts drops to one entry and the remaining licence moves up to row 0.
        assertEquals(1, Session.accounts.size());
        assertEquals("Fleet Bee", ((TextView) list.getChildAt(0).findViewById(R.id.licenseNameTxt)).getText().toString());
    }

    /**
     * One dialog is rejected three times: for a duplicate name, for a duplicate login and for an
     * empty password. It stays open throughout, and only the first licence is saved.
     */
    @Test
    public void aLicenceWithANameOrLoginAlreadySavedOrWithoutPasswordIsNotSaved() throws Exception {
        SignIn.server(SignIn.DATA);
        Settings_Activity form = SignIn.loginForm(SignIn.map(null)).get();
        manager(form);
        save(form.findViewById(R.id.licenseAdd), "Fleet A", "anna", "secret");
        AlertDialog dialog = save(form.findViewById(R.id.licenseAdd), "Fleet A", "ben", "pass2");
        // The duplicate name is reported in a separate dialog, while the licence dialog underneath
        // stays open to be corrected and resubmitted.
        SignIn.dialog(form.getString(R.string.licenseNameAlreadyExists));
        ((EditText) dialog.findViewById(R.id.licenseName)).setText("Fleet B"); // the same login under another name
        ((EditText) dialog.findViewById(R.id.login)).setText("anna");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignIn.dialog(form.getString(R.string.loginNameAlreadyExists));
        ((EditText) dialog.findViewById(R.id.login)).setText("ben");
        ((EditText) dialog.findViewById(R.id.pass)).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty password is flagged as an error on the field itself, not in a dialog.
        assertEquals(form.getString(R.string.fieldRequired), ((EditText) dialog.findViewById(R.id.pass)).getError().toString());
        assertTrue(dialog.isShowing());
        // Only the first save took effect.
        assertEquals(1, Session.accounts.size());
    }

    /** Taps "manage licences" on the login form. */
    static RecyclerView manager(Settings_Activity form) {
        form.findViewById(R.id.manageLicenses).performClick();
        // Idles so that the list has been shown and bound before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return form.findViewById(R.id.licenseList);
    }

    /** Taps the add or edit button, fills the licence dialog (null: as it is) and taps save. */
    static AlertDialog save(android.view.View button, String name, String login, String pass) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the one the button just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String[] values = {name, login, pass};
        int[] ids = {R.id.licenseName, R.id.login, R.id.pass};
        for (int i = 0; i < 3; i++) {
            // A null value leaves that field's current text, so an edit can change the name alone.
            if (values[i] != null) {
                ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles again so the save's effects, such as a list refresh or an error dialog, are
        // visible to the caller. The dialog is returned so callers can check isShowing or correct
        // fields and press save again.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Compares the form's three fields by exact text, so an empty field has to be expected as "".
     */
    static void assertForm(Settings_Activity form, String licence, String login, String pass) {
        assertEquals(licence, ((TextView) form.findViewById(R.id.licenseName)).getText().toString());
        assertEquals(login, ((TextView) form.findViewById(R.id.login)).getText().toString());
        assertEquals(pass, ((TextView) form.findViewById(R.id.pass)).getText().toString());
    }
}
