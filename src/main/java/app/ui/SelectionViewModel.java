package app.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SelectionViewModel extends ViewModel {
    private final MutableLiveData<Boolean> selected = new MutableLiveData<>();

    /**
     * Each call hands the value to setValue on the shared MutableLiveData, which observers read
     * through getSelected.
     */
    public void setSelected(boolean select) {
        selected.setValue(select);
    }

    /**
     * Returned as plain LiveData, so callers can observe the value but can only change it through
     * setSelected.
     */
    public LiveData<Boolean> getSelected() {
        return selected;
    }
}
