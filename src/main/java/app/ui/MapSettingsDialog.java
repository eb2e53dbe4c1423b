/*
 * Builds and shows the map settings dialog, then fills its widgets from a MapSettings object and
 * the stored track values. The map mode toggles are always set up. The track length bar, track
 * thickness bar and car option toggles appear only when their show flags are set; otherwise their
 * layouts are hidden. Toggle changes go straight to the caller's OnCheckedChangeListener. Each
 * seek bar reports its new progress to its TrackChangeListener only when a drag ends on a
 * different value. Views are looked up only after show(), once the dialog's content exists.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import pl.renrovel.seris_smart_gps.R;

public class MapSettingsDialog {
    /**
     * Leaves every field at 0 or false, so showMapSettingsDialog hides all three optional
     * sections.
     */
    public MapSettingsDialog(){}
    public MapSettingsDialog(int trackLengthMax, boolean showTrackLengthSettings, boolean showTrackThicknessSettings, int trackLength, int trackThickness, boolean showCarOptions) {
        this.trackLengthMax = trackLengthMax;
        this.trackLength = trackLength;
        this.trackThickness = trackThickness;
        this.showTrackLength = showTrackLengthSettings;
        this.showTrackThickness = showTrackThicknessSettings;
        this.showCarOptions = showCarOptions;
    }

    /**
     * trackLength and trackThickness are raw seek bar progress values, and the dialog shows each
     * plus one. trackLengthMax becomes the length bar's maximum.
     */
    public int trackLengthMax, trackLength, trackThickness;
    public boolean showTrackLength, showTrackThickness, showCarOptions;

    /**
     * The value is one more than the seek bar progress. The hours are value / 2 and the minutes
     * are (value % 2) * 30, as the track is value half hours long. For example, 1 gives "30m" and 5
     * gives "2h 30m". The hour part is left out while h is 0.
     */
    public static void setTrackLengthText(int value, TextView textView) {
        int h = value / 2;
        int min = (value % 2) * 30;
        String text;
        // Minutes are zero padded, so 0 gives "00m" and 4 gives "2h 00m".
        if (h > 0)
            text = String.format(Locale.US, "%dh %02dm", h, min);
        else
            text = String.format(Locale.US, "%02dm", min);

        textView.setText(text);
    }

    public void showMapSettingsDialog(Activity _this, MapSettings mapSettings, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, TrackChangeListener trackLengthChangeListener, TrackChangeListener trackThicknessChangeListener)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(_this, R.style.DialogTheme);
        alertDialog.setView(_this.getLayoutInflater().inflate(R.layout.alertdialog_map_settings_window, null));
        alertDialog.setPositiveButton(R.string.close, DialogClickListener.CLOSE_MAP);
        AlertDialog settingsDialog = alertDialog.create();
        settingsDialog.show();

        ToggleButton standard = settingsDialog.findViewById(R.id.mapSettings_standard);
        ToggleButton satellite = settingsDialog.findViewById(R.id.mapSettings_satellite);
        // mapMode 0 selects standard; any other value selects satellite.
        if (mapSettings.mapMode == 0) {
            standard.setChecked(true);
            satellite.setChecked(false);
        } else {
            standard.setChecked(false);
            satellite.setChecked(true);
        }
        // Listeners are attached after the initial setChecked calls, so filling in the saved state
        // does not fire onCheckedChangeListener.
        standard.setOnCheckedChangeListener(onCheckedChangeListener);
        satellite.setOnCheckedChangeListener(onCheckedChangeListener);

        View trackLengthLayout = settingsDialog.findViewById(R.id.mapSettings_trackLengthLayout);
        if (showTrackLength) {
            trackLengthLayout.setVisibility(View.VISIBLE);

            SeekBar trackLengthSeek = settingsDialog.findViewById(R.id.mapSettings_trackLengthSeek);
            // Progress runs from 0 to trackLengthMax and stands for progress + 1 half hours. With
            // a max of 47, the longest track shown is "24h 00m".
            trackLengthSeek.setMax(trackLengthMax);
            trackLengthSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
                // Looked up once through the root view on the first change, then reused.
                private TextView routeAnimationText = null;
                private int startProgress;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Shifted by one so that progress 0 is shown as "30m" rather than "00m".
                    progress++;
                    if (routeAnimationText == null)
                        routeAnimationText = seekBar.getRootView().findViewById(R.id.mapSettings_trackLengthRouteAnimationTxt);
                    setTrackLengthText(progress, routeAnimationText);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Remembers where the drag began so onStopTrackingTouch can tell whether the
                    // value moved.
                    startProgress = seekBar.getProgress();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seek) {
                    // A drag that ends where it began reports nothing. The listener gets the raw
                    // progress, which is one less than the shown number of half hours.
                    if (seek.getProgress() != startProgress) {
                        SeekBar seekBar = seek.getRootView().findViewById(R.id.mapSettings_trackLengthSeek);
                        if (trackLengthChangeListener != null)
                            trackLengthChangeListener.onTrackChanged(seekBar.getProgress());
                    }
                }
            });

            // Set after the listener is attached, so onProgressChanged refreshes the label when
            // trackLength differs from the bar's current progress.
            trackLengthSeek.setProgress(trackLength);
            TextView routeAnimationText = settingsDialog.findViewById(R.id.mapSettings_trackLengthRouteAnimationTxt);
            // The label is also set directly, because setProgress to an unchanged value fires no
            // change callback. For example, trackLength 0 shows "30m".
            setTrackLengthText(trackLength + 1, routeAnimationText);
        }
        else
            trackLengthLayout.setVisibility(View.GONE);

        View trialThicknessLayout = settingsDialog.findViewById(R.id.mapSettings_trackThicknessLayout);
        if (showTrackThickness) {
            trialThicknessLayout.setVisibility(View.VISIBLE);

            SeekBar trackThickSeek = settingsDialog.findViewById(R.id.mapSettings_trackThicknessSeek);
            // Follows the same pattern as the length bar: the label shows progress + 1, and the
            // listener gets the raw progress after a drag that changed it.
            trackThickSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
                private int startProgress;

                private TextView thicknessText = null;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    progress++;
                    if (thicknessText == null)
                        thicknessText = seekBar.getRootView().findViewById(R.id.mapSettings_trackThicknessTxt);
                    thicknessText.setText(String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    startProgress = seekBar.getProgress();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seek) {
                    if (seek.getProgress() != startProgress) {
                        SeekBar seekBar = seek.getRootView().findViewById(R.id.mapSettings_trackThicknessSeek);
                        if (trackThicknessChangeListener != null)
                            trackThicknessChangeListener.onTrackChanged(seekBar.getProgress());
                    }
                }
            });
            // There is no setMax call here, so the bar's range is whatever the inflated view
            // already has.
            trackThickSeek.setProgress(trackThickness);
            TextView trackThicknessText = settingsDialog.findViewById(R.id.mapSettings_trackThicknessTxt);
            // Written directly for the same reason as the length label; trackThickness 2 shows
            // "3".
            trackThicknessText.setText(String.valueOf(trackThickness + 1));
        }
        else
            trialThicknessLayout.setVisibility(View.GONE);

        // When this flag is false, the whole car options block is set GONE and none of its toggles
        // get listeners.
        if (showCarOptions) {
            ToggleButton carRegNumber = settingsDialog.findViewById(R.id.mapSettings_carRegNumber);
            ToggleButton carName = settingsDialog.findViewById(R.id.mapSettings_carName);
            ToggleButton carIcon = settingsDialog.findViewById(R.id.mapSettings_carIcon);
            ToggleButton regions = settingsDialog.findViewById(R.id.mapSettings_regions);
            ToggleButton carTracks = settingsDialog.findViewById(R.id.mapSettings_carTraces);
            ToggleButton notes = settingsDialog.findViewById(R.id.mapSettings_notes);

            carRegNumber.setOnCheckedChangeListener(onCheckedChangeListener);
            carName.setOnCheckedChangeListener(onCheckedChangeListener);
            carIcon.setOnCheckedChangeListener(onCheckedChangeListener);
            regions.setOnCheckedChangeListener(onCheckedChangeListener);
            carTracks.setOnCheckedChangeListener(onCheckedChangeListener);
            notes.setOnCheckedChangeListener(onCheckedChangeListener);

            // carViewMode 1, 2 and 3 check only the registration number, name or icon toggle. Any
            // other value leaves all three as the layout set them.
            switch (mapSettings.carViewMode) {
                case 1:
                    carRegNumber.setChecked(true);
                    carName.setChecked(false);
                    carIcon.setChecked(false);
                    break;
                case 2:
                    carRegNumber.setChecked(false);
                    carName.setChecked(true);
                    carIcon.setChecked(false);
                    break;
                case 3:
                    carRegNumber.setChecked(false);
                    carName.setChecked(false);
                    carIcon.setChecked(true);
                    break;
            }

            View regionsNotification = settingsDialog.findViewById(R.id.mapSettingsRegionsNotification);
            // regions 1 checks the toggle and shows the regions notification. Any other value
            // unchecks it and hides the notification.
            if (mapSettings.regions == 1) {
                regions.setChecked(true);
                regionsNotification.setVisibility(View.VISIBLE);
            } else {
                regions.setChecked(false);
                regionsNotification.setVisibility(View.GONE);
            }

            // carTracks and notes count as on only when they are exactly 1.
            if (mapSettings.carTracks == 1) {
                carTracks.setChecked(true);
            } else
                carTracks.setChecked(false);

            if (mapSettings.notes == 1) {
                notes.setChecked(true);
            } else
                notes.setChecked(false);
        }
        else
            settingsDialog.findViewById(R.id.mapSettings_carOptions).setVisibility(View.GONE);
    }

}
