/*
 * Abstract base for pager adapters that holds an observable for data-set listeners; the default
 * destroyItem throws, so subclasses must override it.
 */
package app.ui;

import android.database.DataSetObservable;
import android.view.ViewGroup;

public abstract class BasePagerAdapter {

    public final DataSetObservable dataSetObservable = new DataSetObservable();

    public BasePagerAdapter() {
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }
}
