package app.ui;

import androidx.lifecycle.LiveData;

public class SelectionViewModel extends ViewModelBase {
    private final StateLiveData<Boolean> selected = new StateLiveData<>();

    /**
     * Each call hands the value to setState on the shared StateLiveData, which observers read
     * through getSelected.
     */
    public void setSelected(boolean select) {
        selected.setState(select);
    }

    /**
     * Returned as plain LiveData, so callers can observe the value but can only change it through
     * setSelected.
     */
    public LiveData<Boolean> getSelected() {
        return selected;
    }
}
