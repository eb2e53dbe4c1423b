/*
 * One listener is shared by the four seek bars, which it tells apart by view id.
 */
package app.ui;

import android.widget.SeekBar;

import pl.renrovel.seris_smart_gps.R;

/**
 * The four seek bars of TrackSettingsFragment: a move by the user marks the settings changed and
 * updates the bar's label.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final TrackSettingsFragment fragment;

    public SeekBarListener(TrackSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code, such as restoring saved values with setProgress, arrive with
        // fromUser false, so they neither mark the settings changed nor touch the labels.
        if (!fromUser) {
            return;
        }
        fragment.settingsChanged = true;
        int id = seekBar.getId();
        if (id == R.id.trackLengthSeek) {
            // Length labels show progress plus one, so a bar at 0 reads as length 1, while
            // thickness labels show progress as is.
            MapSettingsDialog.setTrackLengthText(progress + 1, fragment.trackLengthTxt);
        } else if (id == R.id.trackLengthRouteAnimationSeek) {
            MapSettingsDialog.setTrackLengthText(progress + 1, fragment.trackLengthRouteAnimationTxt);
        } else if (id == R.id.trackThicknessSeek) {
            fragment.trackThicknessTxt.setText(String.valueOf(progress));
        } else {
            // Every id other than the first three lands here.
            fragment.trackThicknessRouteAnimationTxt.setText(String.valueOf(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
