/*
 * Groups four collections for looking up views: transition values per view, views by int id, views
 * by string name, and a set of pending views.
 */
package app.ui;

import android.util.SparseArray;
import android.view.View;
import androidx.transition.TransitionValues;

public class ViewCache {
	public final androidx.collection.ArrayMap<View, TransitionValues> viewStates = new androidx.collection.ArrayMap<>();
	public final SparseArray<View> viewsById = new SparseArray<>();
	public final androidx.collection.ArraySet<View> pendingViews = new androidx.collection.ArraySet<>();
	public final androidx.collection.ArrayMap<String, View> viewsByName = new androidx.collection.ArrayMap<>();
}
