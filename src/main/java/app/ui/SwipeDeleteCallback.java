/*
 * Makes rows of the activity's vehicle list swipeable only in request mode 3, and only for
 * unchecked rows with messages. A swipe removes that row and all rows of the same account, saves
 * the swiped marker's counter for the account, reapplies the filter and broadcasts a counter
 * refresh. A red band is drawn behind the sliding row.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.activities.CarsDevicesSearchList_Activity;

import java.util.HashMap;
import java.util.List;

public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback
{
	/**
	 * Holds the adapter lists, request mode and filter that the callbacks read and change.
	 */
	public final CarsDevicesSearchList_Activity activity;

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
	{
		// Drag reordering is refused for every row.
		return false;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
	{
		// The marker is read before the index removal because visibleCars is cleared by object,
		// not by position.
		int position = viewHolder.getAdapterPosition();
		VehicleMarker vm = activity.carListAdapter.cars.get(position);
		activity.carListAdapter.visibleCars.remove(vm);
		activity.carListAdapter.cars.remove(position);
		activity.carListAdapter.notifyItemRemoved(position);

		String accountId = vm.getAccountId();
		int counter = vm.getMessageCounter();
		if(AccountUtils.counters == null)
			AccountUtils.counters = new HashMap<>();
		// Replaces any earlier counter stored for this account.
		AccountUtils.counters.put(accountId, counter);

		// Remove the remaining entries that belong to the same account
		List<VehicleMarker> lst = activity.carListAdapter.cars;
		if(lst != null && vm.getAccountId() != null && !vm.getAccountId().isEmpty())
		{
			// Going backward keeps the indices still to visit valid: removing index 4 of 6 leaves
			// 0 to 3 in place.
			for(int i = lst.size() - 1; i >=0; i--)
			{
				VehicleMarker v = lst.get(i);
				if(v.getAccountId() != null && v.getAccountId().equals(vm.getAccountId()))
				{
					activity.carListAdapter.visibleCars.remove(activity.carListAdapter.cars.get(i));
					activity.carListAdapter.cars.remove(i);
					activity.carListAdapter.notifyItemRemoved(i);
				}
			}
		}
		AccountUtils.saveCounters();

		activity.applyQueryFilter();

		Intent message = new Intent("MAP_ACTIVITY_RECEIVER");
		message.putExtra("MESSAGE","REFRESH_MESSAGE_COUNTERS");
		LocalBroadcastManager.getInstance(activity).sendBroadcast(message);
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
	{
		View itemView = viewHolder.itemView;

		// NO_POSITION means the holder is no longer bound to an item, so nothing is drawn.
		if (viewHolder.getAdapterPosition() == -1)
		{
			return;
		}

		if (!backgroundSet)
		{
			background = new ColorDrawable(Color.RED);
			backgroundSet = true;
		}

		// With a leftward swipe dX is negative: dX -200 on a row whose right edge is 1080 fills
		// 880 to 1080.
		background.setBounds(itemView.getRight() + (int)dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
		background.draw(c);

		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
	}

	public Drawable background;
	public boolean backgroundSet;

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
	{
		int position = viewHolder.getAdapterPosition();
		// In list mode 3 only unchecked cars with messages can be swiped
		if(3 == activity.requestCode)
		{
			if(activity.carListAdapter.cars.get(position).getMessageCounter()>0 && !activity.carListAdapter.visibleCars.contains(activity.carListAdapter.cars.get(position)))
			{
				return super.getMovementFlags(recyclerView, viewHolder);
			}
		}
		return 0;
	}

	// --- CONSTRUCTORS ---

	public SwipeDeleteCallback(CarsDevicesSearchList_Activity activity, int dragDirs, int swipeDirs)
	{
		// These flags are what super.getMovementFlags returns for rows that may be swiped.
		super(dragDirs, swipeDirs);
		this.activity = activity;
	}
}
