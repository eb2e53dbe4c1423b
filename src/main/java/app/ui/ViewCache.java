package app.ui;

import android.util.SparseArray;
import android.view.View;

public class ViewCache {
	/**
	 * Each map key is the view itself, so a view belongs to one entry per map and is found by
	 * reference, not by id or name.
	 */
	public final androidx.collection.n8JlC6Wx6sAtTwKnq13LHAhoSSY2yaOAUNun1XR8WGco1azNFu<View, ViewState> viewStates = new androidx.collection.n8JlC6Wx6sAtTwKnq13LHAhoSSY2yaOAUNun1XR8WGco1azNFu<>();
	/**
	 * Views are looked up here by integer id, which leaves the keys int instead of boxed Integer.
	 */
	public final SparseArray<View> viewsById = new SparseArray<>();
	public final androidx.collection.hHJt0zuZGfekqJTavuyOCVNXWAGIl8cDwbAgZFXbAjBWiaeh8u<View> pendingViews = new androidx.collection.hHJt0zuZGfekqJTavuyOCVNXWAGIl8cDwbAgZFXbAjBWiaeh8u<>();
	public final androidx.collection.n8JlC6Wx6sAtTwKnq13LHAhoSSY2yaOAUNun1XR8WGco1azNFu<String, View> viewsByName = new androidx.collection.n8JlC6Wx6sAtTwKnq13LHAhoSSY2yaOAUNun1XR8WGco1azNFu<>();
}
