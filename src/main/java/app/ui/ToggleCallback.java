/*
 * Immutable record of one pending toggle result. The constructor used decides the type, so type 0
 * always goes with a Map_Activity target and type 1 with an EtollSentRecord target, and target is
 * held as Object for either.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

/**
 * What SendDataTask does after an e-TOLL/SENT flag was stored: type 0 (vehicle panel switch) shows
 * the snackbar on the Map_Activity target, type 1 (settings list) copies the new state, data, to
 * the map's vehicle of the EtollSentRecord target.
 */
public final class ToggleCallback implements SettingsFragment.Callback {
    public final int type;
    public final Object target;
    public final boolean data;

    public ToggleCallback(Map_Activity target, boolean data) {
        this.type = 0;
        this.target = target;
        this.data = data;
    }

    public ToggleCallback(EtollSentRecord target, boolean data) {
        this.type = 1;
        this.target = target;
        this.data = data;
    }
}
