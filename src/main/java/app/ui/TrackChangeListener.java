package app.ui;

/**
 * Receives a track length or thickness picked on a map settings seek bar.
 */
public interface TrackChangeListener {
        void onTrackChanged(int position);
    }
