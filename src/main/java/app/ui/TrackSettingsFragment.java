/*
 * Map settings screen with four seek bars that set track length and thickness, for normal tracks
 * and for route animation. onCreateView inflates the layout and wires the views and the activity's
 * toolbar. onResume copies the values from SettingsHolder.trackSettings onto the bars and labels.
 * onPause, only when settingsChanged is set, writes the bar progress back, saves it through the
 * AppUtils store and broadcasts a track reload to the map screen. onCreateView must run before
 * onResume and onPause, because both use rootView and the text views it finds.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import pl.renrovel.seris_smart_gps.R;

public class TrackSettingsFragment extends Fragment {
    public com.renrovel.mobile_terminal_4.helpers.AppUtils trackSettingsStore;
    public View rootView;
    public Button optionsButton;

    public TextView trackLengthTxt;
    public TextView trackThicknessTxt;

    public TextView trackLengthRouteAnimationTxt;
    public TextView trackThicknessRouteAnimationTxt;

    public boolean settingsChanged;

    public TrackSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings_map, container, false);
        // Shared singleton store that onPause later uses to persist the settings.
        trackSettingsStore = com.renrovel.mobile_terminal_4.helpers.AppUtils.InstanceHolder.instance;

        // The toolbar belongs to the hosting activity, not to this layout. The activity must
        // already be attached and must contain toolbar, toolbar_title and toolbar_button, or these
        // lookups throw NullPointerException.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);

        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.map));

        trackLengthTxt = rootView.findViewById(R.id.trackLengthTxt);
        trackThicknessTxt = rootView.findViewById(R.id.trackThicknessTxt);

        trackLengthRouteAnimationTxt = rootView.findViewById(R.id.trackLengthRouteAnimationTxt);
        trackThicknessRouteAnimationTxt = rootView.findViewById(R.id.trackThicknessRouteAnimationTxt);

        // Reset on each view creation, so a newly created view saves nothing on pause until the
        // flag becomes true.
        settingsChanged = false;

        // One listener instance serves all four bars and receives this fragment.
        SeekBarListener seekBarListener = new SeekBarListener(this);

        ((SeekBar)rootView.findViewById(R.id.trackLengthSeek)).setOnSeekBarChangeListener(seekBarListener);
        ((SeekBar)rootView.findViewById(R.id.trackThicknessSeek)).setOnSeekBarChangeListener(seekBarListener);
        ((SeekBar)rootView.findViewById(R.id.trackLengthRouteAnimationSeek)).setOnSeekBarChangeListener(seekBarListener);
        ((SeekBar)rootView.findViewById(R.id.trackThicknessRouteAnimationSeek)).setOnSeekBarChangeListener(seekBarListener);

        // Kept so that onResume can relabel the activity's toolbar button.
        optionsButton = (Button) toolbar.findViewById(R.id.toolbar_button);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Seek bar progress is stored raw, as onResume puts the stored values on the bars.
        if (settingsChanged) {
            // Changes the shared settings object in place, so other readers of SettingsHolder see
            // the new values even before the save.
            final TrackSettings trackSettings = SettingsHolder.trackSettings;
            trackSettings.trackLength = ((SeekBar) rootView.findViewById(R.id.trackLengthSeek)).getProgress();
            trackSettings.trackThickness = ((SeekBar) rootView.findViewById(R.id.trackThicknessSeek)).getProgress();
            trackSettings.trackLengthRouteAnimation = ((SeekBar) rootView.findViewById(R.id.trackLengthRouteAnimationSeek)).getProgress();
            trackSettings.trackThicknessRouteAnimation = ((SeekBar) rootView.findViewById(R.id.trackThicknessRouteAnimationSeek)).getProgress();

                // Persists the settings through the store, using the activity as context.
                trackSettingsStore.saveMapSettings(getActivity(), SettingsHolder.trackSettings);

            Activity activity = getActivity();

            // The reload broadcast goes out only while an activity is attached.
            if (activity != null) {
                Intent intent = new Intent("MAP_ACTIVITY_RECEIVER");
                // Local broadcast whose MESSAGE extra carries the reload command, including its
                // trailing space.
                intent.putExtra("MESSAGE", "TRACKS_RELOAD ");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the stored values onto the bars each time the fragment resumes, overwriting any
        // unsaved position on screen.
        final TrackSettings trackSettings = SettingsHolder.trackSettings;

        ((SeekBar) rootView.findViewById(R.id.trackLengthSeek)).setProgress(trackSettings.trackLength);
        // Length labels show progress plus one, so progress 0 displays 1 and progress 9 displays
        // 10. Thickness labels show the progress unchanged.
        MapSettingsDialog.setTrackLengthText(trackSettings.trackLength + 1, trackLengthTxt);
        ((SeekBar) rootView.findViewById(R.id.trackThicknessSeek)).setProgress(trackSettings.trackThickness);
        trackThicknessTxt.setText(String.valueOf(trackSettings.trackThickness));

        ((SeekBar) rootView.findViewById(R.id.trackLengthRouteAnimationSeek)).setProgress(trackSettings.trackLengthRouteAnimation);
        MapSettingsDialog.setTrackLengthText(SettingsHolder.trackSettings.trackLengthRouteAnimation + 1, trackLengthRouteAnimationTxt);
        ((SeekBar) rootView.findViewById(R.id.trackThicknessRouteAnimationSeek)).setProgress(trackSettings.trackThicknessRouteAnimation);
        trackThicknessRouteAnimationTxt.setText(String.valueOf(trackSettings.trackThicknessRouteAnimation));

        // Relabels the activity's shared toolbar button on every resume.
        optionsButton.setText(getString(R.string.options));
    }

}
