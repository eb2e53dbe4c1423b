package app.ui;

/**
 * Receives the position of a selected item.
 */
public interface TrackChangeListener {
        void onTrackChanged(int position);
    }
