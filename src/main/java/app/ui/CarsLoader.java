/*
 * Loads sent-record entries for a settings screen and shows them in a list dialog, reporting each
 * outcome to the main thread as a numbered LoaderStepRunnable: 0 at start, 1 for no data, 2 for a
 * parse error, 3 for a null parse, 4 when filtering leaves nothing, 5 when finished or when the
 * fragment has no context, and 6 on any thrown error. Raw text comes from SettingsFragment, Gson
 * turns it into EtollSentRecord objects, and entries are filtered and given names from
 * Map_Activity.vehiclesById. They are then wrapped in CarListAdapter3 and handed to MessageDialog.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import java.util.ArrayList;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public class CarsLoader implements Runnable {
    public final SettingsFragment carsRepository;
    public final boolean isEToll;
    /**
     * Closed by dismissDialog when a list row is selected; dismissDialog does nothing while this
     * is null.
     */
    public Dialog progressDialog;

    public CarsLoader(SettingsFragment carsRepository, boolean isEToll) {
        this.carsRepository = carsRepository;
        this.isEToll = isEToll;
    }

    public static void dismissDialog(CarsLoader carsLoader) {
        if (carsLoader.progressDialog != null) {
            carsLoader.progressDialog.dismiss();
        }
    }

    @Override
    public void run() {
        // Step 0 is posted before the fetch, so the main thread sees the start ahead of any
        // outcome step.
        new Handler(Looper.getMainLooper()).post(new LoaderStepRunnable(this, 0));
        try {
            String receivedData = SettingsFragment.fetchReceivedData(this.carsRepository);
            if (receivedData == null || receivedData.isEmpty()) {
                SettingsFragment.showUnderstandDialog(this.carsRepository);
                new Handler(Looper.getMainLooper()).post(new LoaderStepRunnable(this, 1));
                return;
            }
            List<EtollSentRecord> transformData = null;
            try {
                // The anonymous TypeToken subclass keeps the generic list type at runtime, so Gson
                // builds EtollSentRecord objects rather than generic maps.
                transformData = new Gson().fromJson(receivedData, new TypeToken<ArrayList<EtollSentRecord>>() {
                }.getType());
            } catch (JsonParseException e) {
                new MessageDialog().showSimpleDialog(carsRepository.getContext(), carsRepository.getString(R.string.errorDuringReceivingData), carsRepository.getString(R.string.errorParsingData), carsRepository.getString(R.string.close));
                Logger2.error("(getAndShowCars:Gson parse) ", e);
                new Handler(Looper.getMainLooper()).post(new LoaderStepRunnable(this, 2));
                return;
            }

            // Gson returns null rather than throwing when the input is the JSON literal null, so
            // that case gets its own dialog and step 3.
            if (transformData == null) {
                SettingsFragment.showUnderstandDialog(this.carsRepository);
                new Handler(Looper.getMainLooper()).post(new LoaderStepRunnable(this, 3));
                return;
            }
            // Walking from the end keeps remove(i) from shifting entries not yet visited; with
            // three entries, removing index 2 leaves indices 0 and 1 unchanged.
            for (int i = transformData.size() - 1; i >= 0; i--) {
                EtollSentRecord entry = transformData.get(i);
                if (entry.getEtollSentGeoLocatorNumber() == null || entry.getEtollSentGeoLocatorNumber().isEmpty()) {
                    transformData.remove(i);
                }
                // Vehicles are matched by id; when none is found, the entry keeps the name and
                // registration it was parsed with.
                Vehicle item = Map_Activity.vehiclesById.get(entry.getVehicleId());
                if (item != null) {
                    entry.setName(item.name);
                    entry.setRegNo(item.registrationNo);
                }
            }
            if (transformData.isEmpty()) {
                SettingsFragment.showUnderstandDialog(this.carsRepository);
                new Handler(Looper.getMainLooper()).post(new LoaderStepRunnable(this, 4));
                return;
            }
            // The selection callback closes progressDialog, so choosing a car ends the loading
            // dialog.
            CarListAdapter3 adapter = new CarListAdapter3(transformData, this.isEToll, new CarListAdapter3.SelectionListener() {
                @Override
                public void onSelected() {
                    dismissDialog(CarsLoader.this);
                }
            });
            MessageDialog task = new MessageDialog();
            // A detached fragment has no context for the title and the dialog, so both are skipped.
            if (this.carsRepository.getContext() == null) {
                new Handler(Looper.getMainLooper()).post(new LoaderStepRunnable(this, 5));
                return;
            }
            // Both spans are built once and attached to whichever title string the branch below
            // picks.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this.carsRepository.getContext(), R.color.color10));
            TypefaceSpan typefaceSpan = new TypefaceSpan("sans-serif-black");
            SpannableString spannableString;
            // the eToll title gets its styling on the first letter only
            int typefaceEnd = 1;
            // The eToll title needs at least one character, because its spans end at index 1. The
            // other title is coloured and set in the black typeface across its full length, so a
            // four-letter title gets both spans over 0 to 4.
            if (isEToll) {
                String s = this.carsRepository.getString(R.string.eToll);
                spannableString = new SpannableString(s);
                spannableString.setSpan(foregroundColorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String s = this.carsRepository.getString(R.string.sent_upperCase);
                spannableString = new SpannableString(s);
                spannableString.setSpan(foregroundColorSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                typefaceEnd = s.length();
            }
            spannableString.setSpan(typefaceSpan, 0, typefaceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Context context = this.carsRepository.getContext();
            // Uppercasing uses the default locale, so the button label follows the device language
            // rules.
            String close = this.carsRepository.getString(R.string.close).toUpperCase();
            DialogClickListener dialogClickListener = DialogClickListener.NOOP;
            if (context != null) {
                // The dialog itself is built on the main thread through MessageDialog, using a
                // no-op click listener.
                task.runOnMainThread(new RecyclerDialogTask(task, context, spannableString, adapter, true, false, close, dialogClickListener));
            }
            // ActionRunnable and step 5 are posted in that order after the dialog task, so the
            // main thread handles them in the same sequence.
            new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, task));
            new Handler(Looper.getMainLooper()).post(new LoaderStepRunnable(this, 5));
        } catch (Throwable e) {
            // Step 6 is posted before rethrowing, so the main thread hears of the failure while
            // the error still reaches the thread running this loader.
            new Handler(Looper.getMainLooper()).post(new LoaderStepRunnable(this, 6));
            throw e;
        }
    }
}
