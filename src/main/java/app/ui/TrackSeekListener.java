/*
 * Shows the live value of four track seek bars in the owner's text views and sets the owner's
 * settingsChanged flag when a drag ends on a value different from where it began. The value at
 * touch start is saved per bar, then compared with the final value on release. Length bars are
 * formatted through MapSettingsDialog, and thickness bars show the bare number.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import pl.renrovel.seris_smart_gps.R;

public class TrackSeekListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Each field holds a bar's raw progress at touch start and is only meaningful between
     * onStartTrackingTouch and onStopTrackingTouch for that bar.
     */
    public int lengthProgress;
    public final TrackSettingsFragment owner;
    public int thicknessProgress;
    public int lengthRouteAnimationProgress;
    public int thicknessRouteAnimationProgress;

    public TrackSeekListener(TrackSettingsFragment trackSettingsFragment) {
        this.owner = trackSettingsFragment;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Labels are one-based, so raw progress 0 is shown as 1, while the saved values stay raw.
        int progress = i + 1;

        // This also runs for changes made in code, so labels stay in sync even though only touches
        // can set settingsChanged.
        switch (seekBar.getId()) {
            case R.id.trackLengthSeek:
                MapSettingsDialog.setTrackLengthText(progress, owner.trackLengthTxt);
                break;

            case R.id.trackLengthRouteAnimationSeek:
                MapSettingsDialog.setTrackLengthText(progress, owner.trackLengthRouteAnimationTxt);
                break;

            case R.id.trackThicknessSeek:
                owner.trackThicknessTxt.setText(String.valueOf(progress));
                break;

            case R.id.trackThicknessRouteAnimationSeek:
                owner.trackThicknessRouteAnimationTxt.setText(String.valueOf(progress));
                break;
        }

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.trackLengthSeek:
                lengthProgress = seekBar.getProgress();
                break;

            case R.id.trackThicknessSeek:
                thicknessProgress = seekBar.getProgress();
                break;

            case R.id.trackLengthRouteAnimationSeek:
                lengthRouteAnimationProgress = seekBar.getProgress();
                break;

            case R.id.trackThicknessRouteAnimationSeek:
                thicknessRouteAnimationProgress = seekBar.getProgress();
                break;
        }


    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Because && binds tighter than ||, each id is paired with its own saved value. Other ids
        // do nothing, and the flag is only ever set here, never cleared.
        if (seekBar.getId() == R.id.trackLengthSeek && seekBar.getProgress() != lengthProgress
                || seekBar.getId() == R.id.trackThicknessSeek && seekBar.getProgress() != thicknessProgress
                || seekBar.getId() == R.id.trackLengthRouteAnimationSeek && seekBar.getProgress() != lengthRouteAnimationProgress
                || seekBar.getId() == R.id.trackThicknessRouteAnimationSeek && seekBar.getProgress() != thicknessRouteAnimationProgress)
            owner.settingsChanged = true;
    }
}
