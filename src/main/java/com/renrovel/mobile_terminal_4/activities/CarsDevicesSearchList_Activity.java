/*
 * Shows a searchable list of vehicles passed in through the launching Intent, with optional panels
 * that filter it by vehicle icon and by tag. onCreate reads the car list, the available and
 * preselected icons and tags, and several flags from the Intent. It then builds a CarListAdapter
 * over VehicleMarker objects and, when USE_FILTERS is set, fills the icon chips and the tag list
 * as DisplaySettings allows. The selected icon and tag lists are handed to the adapter by
 * reference, so handlers that edit them only need to call applyQueryFilter, which reruns
 * CarListFilter with the current search text. Later intents either merge updated driver and
 * working-time fields into existing markers or replace the whole list.
 */
package com.renrovel.mobile_terminal_4.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.uxcam.UXCam;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import app.ui.ActivityHolder;
import app.ui.DividerItemDecoration;
import app.ui.CarListScrollListener;
import app.ui.SwipeDeleteCallback;
import app.ui.ViewAnimator;
import app.ui.FilterIconItem;
import app.ui.CarData;
import app.ui.CallbackHub;
import androidx.core.graphics.drawable.DrawableCompat;
import app.ui.VehicleMarker;
import app.ui.CarListAdapter;
import app.ui.CarListAdapter.CarListFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.ItemHolder;
import app.ui.TagItem;
import androidx.core.content.ContextCompat;
import app.ui.DisplaySettings;
import app.ui.VehicleFilterUpdater;
import app.ui.FilterClickListener;
import app.ui.CallbackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

import pl.renrovel.seris_smart_gps.R;

public class CarsDevicesSearchList_Activity extends BaseClass_Activity {
    /**
     * Names of preselected tags from SELECTED_TAGS_LIST; when the tag panel is built, the
     * adapter's selectedIds points at this same list object, so adds and removes here are seen by
     * the adapter.
     */
    public ArrayList<String> selectedTags;
    /**
     * Names of selected vehicle icons; shared by reference with carListAdapter.tagFilter, and
     * edited in place by IconFilterClickListener.
     */
    public ArrayList<String> selectedCarIcons;
    /**
     * Sorted set of every tag that can be offered, cast from the TAGS_LIST extra; null when the
     * extra is absent, which leaves the tag panel unbuilt.
     */
    public TreeSet<String> availableTags;
    public TreeSet<String> availableCarIcons;
    public CarListAdapter carListAdapter;
    public final AppUtils iconResolver = AppUtils.InstanceHolder.instance;
    public final DisplaySettings viewSettings = new DisplaySettings();
    public SearchView carSearchView;

    public ItemHolder tagListAdapter;

    public final ClearFocusTouchListener clearFocusTouchListener = new ClearFocusTouchListener();

    /**
     * Holds both filter chip Views and TagItem objects that are currently selected, so it is typed
     * as Object.
     */
    public final List<Object> selectedViews = new ArrayList<>();

    /**
     * Filtering runs on submit, and on a text change only when the text becomes empty, so clearing
     * the box restores the list without typing-time filtering.
     */
    public final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String value) {
            CarListAdapter adapter = carListAdapter;
            Objects.requireNonNull(adapter);
            // An empty query is passed to the filter as null rather than as "".
            String query = (value.isEmpty()) ? null : value;
            new CarListFilter(adapter).filter(query);
            // Returning true marks the submit as handled, so SearchView does not run its own
            // default search action.
            return true;
        }
        @Override
        public boolean onQueryTextChange(String newText) {
            if (newText.isEmpty()) return onQueryTextSubmit(newText);
            // False lets SearchView handle non-empty changes itself; nothing is filtered until
            // submit.
            return false;
        }
    };

    /**
     * Read from USE_FILTERS; when false, all three filter panels stay GONE and none of the filter
     * setup runs.
     */
    public boolean useFilters;
    public boolean showTachoData;
    public int requestCode;
    public static final int NO_VALUE = 0;
    public TextView toolbarTitle;
    public String extraData;
    public String widgetClass;
    /**
     * When true at back press, a VEHICLE_LIST_FILTERS_CLEAR broadcast is sent before finishing.
     */
    public boolean filtersCleared;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cars_search);

        iconResolver.lockPortraitOrientation(this);

        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");

        Toolbar actionbar = findViewById(R.id.toolbar);
        setSupportActionBar(actionbar);
        getSupportActionBar().setTitle("");
        toolbarTitle = actionbar.findViewById(R.id.toolbar_title);

        Button backButton = actionbar.findViewById(R.id.toolbar_button);

        Drawable backGround = null;
        // API 29 added BlendModeColorFilter; older devices use the PorterDuff overload. Both paths
        // tint the back arrow with color2 in SRC_ATOP mode.
        if (Build.VERSION.SDK_INT >= 29) {
            backGround = getDrawable(R.drawable.rozwiniecie_lewo);
            if(backGround != null) backGround.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(this,R.color.color2), BlendMode.SRC_ATOP));
        } else {
            backGround = getDrawable(R.drawable.rozwiniecie_lewo);
            if(backGround != null) backGround.setColorFilter(ContextCompat.getColor(this,R.color.color2), PorterDuff.Mode.SRC_ATOP);
        }

        backButton.setCompoundDrawablesWithIntrinsicBounds(backGround, null, null, null);
        backButton.setText(getString(R.string.back));
        backButton.setOnClickListener(new FilterClickListener(this,0));

        // Fills viewSettings before the flags vehicleIconsGroup and vehicleTagsMarkers are read
        // further down.
        VehicleFilterUpdater.loadFilters(this,viewSettings);

        // getting data from the Intent
        Intent dataIntent = getIntent();
        if(dataIntent.hasExtra("EXTRA_DATA")){
            extraData = dataIntent.getStringExtra("EXTRA_DATA");
        }
        if (dataIntent.getExtras() != null) {
            Bundle bundle = dataIntent.getExtras();
            if(dataIntent.hasExtra("TAGS_LIST")){
                // The extra is read with a raw cast, so a value of another type would fail here
                // with ClassCastException.
                availableTags = (TreeSet<String>)bundle.get("TAGS_LIST");
            }
            if(dataIntent.hasExtra("CAR_ICONS_LIST")){
                availableCarIcons = (TreeSet<String>)bundle.get("CAR_ICONS_LIST");
            }
            if(dataIntent.hasExtra("SELECTED_TAGS_LIST")) {
                selectedTags = bundle.getStringArrayList("SELECTED_TAGS_LIST");
            }
            if(dataIntent.hasExtra("SELECTED_CAR_ICONS_LIST")) {
                selectedCarIcons = bundle.getStringArrayList("SELECTED_CAR_ICONS_LIST");
            }
            Bundle data2 = dataIntent.getBundleExtra("EXTRA_DATA_2");
            if(data2 != null) {
                widgetClass = data2.getString("EXTRA_WIDGET_CLASS",null);
            }
        }
        if(dataIntent.hasExtra("showTachoData"))
        {
            // showTachoData has to be set before readCarsFromIntent runs, because that method
            // checks it for each car to decide whether to copy the driver fields.
            showTachoData = dataIntent.getBooleanExtra("showTachoData", false);
        }
        useFilters = dataIntent.getBooleanExtra("USE_FILTERS", false);
        // Defaults to -1 when the caller gives no REQUEST_CODE; the value is passed straight to
        // the adapter.
        requestCode = dataIntent.getIntExtra("REQUEST_CODE", -1);

        List<VehicleMarker> devices = readCarsFromIntent(dataIntent);

        carListAdapter = new CarListAdapter(this, requestCode, devices, new ActivityHolder(this));

        RecyclerView lvCarList = findViewById(R.id.carList);

        // rozmiar listy zdefiniowany na stałe
        lvCarList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        lvCarList.setLayoutManager(llm);

        // With no item animator, notifyDataSetChanged refreshes rows without change animations.
        lvCarList.setItemAnimator(null);

        lvCarList.addOnScrollListener(new CarListScrollListener(this));
        lvCarList.setOnTouchListener(clearFocusTouchListener);
        lvCarList.setAdapter(carListAdapter);

        // added divider line between list items
        lvCarList.addItemDecoration(new DividerItemDecoration(getDrawable(R.drawable.recycle_view_divider), NO_VALUE));

        // The adapter receives the same DisplaySettings instance that loadFilters filled above.
        carListAdapter.settings = viewSettings;

        // swipe handling for list items (8: swipe to the right)
        SwipeDeleteCallback swipeCallback = new SwipeDeleteCallback(this, 0, 8);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(lvCarList);

        // Search
        carSearchView = findViewById(R.id.carSearch);
        carSearchView.setOnQueryTextListener(queryListener);
        carSearchView.setQueryHint(getString(R.string.enter_to_search));
        carSearchView.onActionViewExpanded();
        // onActionViewExpanded opens the SearchView field, and clearFocus then stops it from
        // taking focus and raising the keyboard at start.
        carSearchView.clearFocus();

        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.carListSwipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new CallbackListener(this, 1));

        View carTagFilterIconLayout = findViewById(R.id.carIconFilterLayoutParent);
        View carTagTagLayout = findViewById(R.id.carTagLayoutParent);
        View carTagFiltersLayout = findViewById(R.id.carTagFiltersLayout);

        // All three panels start hidden; only the DisplaySettings flags below make them visible
        // again.
        carTagFilterIconLayout.setVisibility(View.GONE);

        carTagTagLayout.setVisibility(View.GONE);

        carTagFiltersLayout.setVisibility(View.GONE);

        if(useFilters){

            RecyclerView carTagList = findViewById(R.id.carTagRecycleView);
            RelativeLayout.LayoutParams carTagListLayout = (RelativeLayout.LayoutParams)carTagList.getLayoutParams();
            RelativeLayout.LayoutParams carTagFiltersLayout_layout = (RelativeLayout.LayoutParams)carTagFiltersLayout.getLayoutParams();

            if(viewSettings.vehicleIconsGroup)
            {
//                --------------- set filter icon panel visible  -------------
                carTagListLayout.bottomMargin = 0;
                carTagList.setLayoutParams(carTagListLayout);

                carTagFiltersLayout_layout.topMargin = 0;
                carTagFiltersLayout.setLayoutParams(carTagFiltersLayout_layout);

                carTagFilterIconLayout.setVisibility(View.VISIBLE);

                carTagFiltersLayout.setVisibility(View.VISIBLE);
            }
            // If both settings are on, this block runs after the icon block and overrides its
            // margins: the tag list gets a bottom margin of carTagHeight and the filter bar a top
            // margin of carTagHeightMinus.
            if(viewSettings.vehicleTagsMarkers)
            {
//                --------------- set tag marker panel visible ----------------
                carTagListLayout.bottomMargin = (int) getResources().getDimension(R.dimen.carTagHeight);
                carTagList.setLayoutParams(carTagListLayout);

                carTagFiltersLayout_layout.topMargin = (int) getResources().getDimension(R.dimen.carTagHeightMinus);
                carTagFiltersLayout.setLayoutParams(carTagFiltersLayout_layout);

                carTagFilterIconLayout.setVisibility(View.VISIBLE);

                carTagTagLayout.setVisibility(View.VISIBLE);

                carTagFiltersLayout.setVisibility(View.VISIBLE);
            }

            boolean emptyListIcon = ((availableCarIcons == null || availableCarIcons.isEmpty()));
            boolean emptyListTag = ((availableTags == null || availableTags.isEmpty()));

            // The filter action bar is hidden when there is neither an icon nor a tag to offer,
            // even if a setting turned it on.
            if(emptyListIcon && emptyListTag)
            {
                carTagFiltersLayout.setVisibility(View.GONE);
            }

            // Label width is 7 plus the longer of the two label strings. For example, labels of 8
            // and 5 characters give 15, so the format "%-15s %s" pads the label to 15 characters
            // before the message, and the two messages line up.
            int labelSpace = 3 + 4 + ((getString(R.string.filters_colon).length() > getString(R.string.tags_colon).length()) ? getString(R.string.filters_colon).length() : getString(R.string.tags_colon).length());
            String commonLabelFormat = ("%-" + labelSpace + "s %s");

            if(carTagFilterIconLayout.getVisibility() == View.VISIBLE && availableCarIcons != null)
            {
////                SETTING CAR ICON FILTER LIST
                if(availableCarIcons.size() > 0)
                {
                    // Used only as a lookup set of selected names, so the membership test in the
                    // loop runs in constant time.
                    HashMap<String, String> carIcons = new HashMap<>();
                    // Creating the list here keeps later add and remove calls in
                    // IconFilterClickListener from hitting null.
                    if(selectedCarIcons == null) selectedCarIcons = new ArrayList<>();
                    else{ for(String value : selectedCarIcons) carIcons.put(value,value); }

                    carListAdapter.tagFilter = selectedCarIcons;

                    IconFilterClickListener iconFilterClickListener = new IconFilterClickListener();
                    ViewGroup iconListLayout = findViewById(R.id.carFilterLayoutChilds);
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    int backgroundOff = ContextCompat.getColor(this, R.color.color7);
                    int backgroundOn = ContextCompat.getColor(this, R.color.text_white);
                    for(String value : availableCarIcons){

                        int resourceId = iconResolver.getDrawableIdByName(this,value);

                        // Icon names with no positive drawable id get no chip, so a name with no
                        // matching drawable never shows in the panel.
                        if(resourceId > 0){

                            FilterIconItem currentIcon = new FilterIconItem();
                            currentIcon.name = value;

                            LinearLayout filterItemView = (LinearLayout)vi.inflate(R.layout.filter_vehicle_icon, iconListLayout, false);
                            filterItemView.setTag(currentIcon);
                            filterItemView.setOnClickListener(iconFilterClickListener);

                            View viewCheck = filterItemView.findViewById(R.id.filterVehicleCheck);
                            AppCompatImageView viewIcon = filterItemView.findViewById(R.id.filterVehicleIcon);

                            if(carIcons.containsKey(value)){

                                // Selected chips are inserted at index 0, so they come before
                                // unselected ones in reverse sorted order. For example, with
                                // available {a, b, c} and selected {a, c}, the order becomes a,
                                // then a b, then c a b.
                                iconListLayout.addView(filterItemView, 0);
                                currentIcon.selected = true;
                                filterItemView.setSelected(true);
                                selectedViews.add(filterItemView);

                            }else {

                                iconListLayout.addView(filterItemView);
                                currentIcon.selected = false;

                            }

                            // mutate gives this chip its own drawable state, so the tint set in
                            // styleFilterItem does not spread to other drawables loaded from the
                            // same resource.
                            Drawable vehicleIcon = getDrawable(resourceId).mutate();

                            styleFilterItem(currentIcon, backgroundOff, backgroundOn, viewCheck, viewIcon, vehicleIcon);


                        }
                    }
                }else{

                    TextView carIconLayoutText = findViewById(R.id.carIconFilterTxt);
                    carIconLayoutText.setText(String.format(commonLabelFormat, getString(R.string.filters_colon), getString(R.string.noAssignedIcons)));
                }
            }

            if(carTagTagLayout.getVisibility() == View.VISIBLE && availableTags != null) {
////                SETTING UP THE TAG LIST
                if(availableTags.size() > 0)
                {
                    HashMap<String, String> tags = new HashMap<>();
                    if(selectedTags == null) selectedTags = new ArrayList<>();
                    else{ for(String value : selectedTags) tags.put(value,value); }

                    // From here on, the adapter and this activity share one list object for the
                    // selected tags.
                    carListAdapter.selectedIds = selectedTags;

                    carTagList.setOnTouchListener(clearFocusTouchListener);
                    carTagList.setLayoutManager(new LinearLayoutManager(this));
                    ArrayList<TagItem> carTags = new ArrayList<>();
                    for(String value : availableTags){

                        TagItem currentTag = new TagItem(value);

                        if(tags.containsKey(value)){

                            currentTag.setSelected(true);
                            selectedViews.add(currentTag);

                        }

                        carTags.add(currentTag);

                    }

                    tagListAdapter = new ItemHolder(carTags);
                    tagListAdapter.callback = new CallbackListener(this, 0);
                    tagListAdapter.hub = new CallbackHub(carTagList);
                    carTagList.setAdapter(tagListAdapter);

                    // The list starts hidden, and the layout tag false records the panel as
                    // closed; toggleTagsPanel and updateTagsToggleText both cast that tag to
                    // boolean, so it must be set before either is called.
                    carTagList.setVisibility(View.GONE);

                    carTagTagLayout.setTag(false);
                    carTagTagLayout.setOnClickListener(new TagsToggleListener());

                    if(!tags.isEmpty()) updateTagsToggleText();

                    // Two zero-duration toggles open and then close the panel at once. The tag
                    // ends as false, the arrow finishes at 0 degrees with fillAfter, and
                    // updateTagsToggleText is handed to ViewAnimator on each pass.
                    toggleTagsPanel(carTagTagLayout, 0);
                    toggleTagsPanel(carTagTagLayout, 0);

                }else{

                    TextView carTagLayoutText = findViewById(R.id.carTagText);
                    carTagLayoutText.setText(String.format(commonLabelFormat, getString(R.string.tags_colon), getString(R.string.noAssignedTags)));
                    carTagTagLayout.setVisibility(View.GONE);
                }
            }

            // When any icon or tag is preselected, the list is filtered at once, using the current
            // search text, so the first display already reflects the selection.
            if((selectedCarIcons != null && !selectedCarIcons.isEmpty()) || (selectedTags != null && !selectedTags.isEmpty())) applyQueryFilter();

            if (carTagFiltersLayout.getVisibility() == View.VISIBLE) {

                findViewById(R.id.carTagFiltersClearText).setOnClickListener(new FilterClickListener(this, 1));
                findViewById(R.id.carTagFiltersButton).setOnClickListener(new FilterClickListener(this, 2));

            }
        }
    }

    @Override
    public void onDestroy() {

        // "input_method" is the string value of Context.INPUT_METHOD_SERVICE; the lint suppression
        // covers passing it as a literal.
        @SuppressLint("WrongConstant") InputMethodManager imm = (InputMethodManager) getSystemService("input_method");

        // Hides the soft keyboard for the window while it is being destroyed.
        if(imm != null) imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        String message = intent.getStringExtra("MESSAGE");
        boolean isRefresh = false;

        if("VEHICLE_LIST_UPDATE".equals(message)){

            ArrayList<CarData> updatingCars = intent.getParcelableArrayListExtra("CARS_UPDATED_LIST");

            // Updates are merged only when driver data is shown; otherwise the message is ignored
            // and the list stays as it is.
            if(updatingCars != null && showTachoData){

                HashMap<String, CarData> carDataList = new HashMap<>();

                // Indexing by id lets each existing marker find its update in one lookup; if ids
                // repeat, the last CarData with that id wins.
                for (CarData carData : updatingCars ) carDataList.put(carData.id, carData);

                for (VehicleMarker vehicle : carListAdapter.allCars){

                    CarData foundedCarData = carDataList.get(vehicle.getId());

                    if(foundedCarData != null && vehicle.getId().equals(foundedCarData.id)){

                        vehicle.setName(foundedCarData.name);
                        vehicle.setObjectType(foundedCarData.objectType);
                        vehicle.setColor(foundedCarData.color);

                        vehicle.setMessageCounter(foundedCarData.messageCounter);

                        bindCarData(vehicle, foundedCarData);

                        isRefresh = true;
                    }
                }

                // The adapter is refreshed only when at least one marker matched an update.
                if(isRefresh){

                    carListAdapter.notifyDataSetChanged();

                }
            }
        } else if("VEHICLE_LIST_REDOWNLOAD".equals(message)){

            // A full reload replaces both cars and allCars with the same new list, and then
            // reapplies the current search text and filters.
            carListAdapter.cars = readCarsFromIntent(intent);
            carListAdapter.allCars = carListAdapter.cars;

            applyQueryFilter();

            final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.carListSwipeRefresh);
            // Stops the pull-to-refresh spinner that the refresh listener left running.
            swipeRefreshLayout.setRefreshing(false);

        }

    }

    @Override
    public void onBackPressed() {

        if(filtersCleared){
            Intent filtersIntent = new Intent("MAP_ACTIVITY_RECEIVER");
            filtersIntent.putExtra("MESSAGE", "VEHICLE_LIST_FILTERS_CLEAR");
            LocalBroadcastManager.getInstance(this).sendBroadcast(filtersIntent);
        }

        finish();

        // Called after finish so the zoom animations apply to this exit transition.
        overridePendingTransition(R.animator.zoom_in, R.animator.zoom_out);

    }

    public final void applyQueryFilter() {
        String queryText = carSearchView.getQuery().toString();

        CarListAdapter adapter = carListAdapter;
        Objects.requireNonNull(adapter);
        new CarListFilter(adapter).filter(queryText.isEmpty() ? null : queryText);
    }

    public final void updateTagsToggleText() {
        // The header reads collapseTags while the panel is open and expandTags while it is closed,
        // based on the boolean tag of carTagLayoutParent.
        setTagsHeaderText(getString((boolean) findViewById(R.id.carTagLayoutParent).getTag() ? R.string.collapseTags : R.string.expandTags));
    }

    public final void refreshFilterItem(View itemView, FilterIconItem icon) {
        itemView.setSelected(icon.selected);

        View viewCheck = itemView.findViewById(R.id.filterVehicleCheck);
        AppCompatImageView viewIcon = itemView.findViewById(R.id.filterVehicleIcon);

        int backgroundOff = ContextCompat.getColor(this, R.color.color7);
        int backgroundOn = ContextCompat.getColor(this, R.color.text_white);
        // Reuses the drawable already set on the ImageView instead of loading it again, and wraps
        // it with DrawableCompat before it is retinted.
        Drawable vehicleIcon = DrawableCompat.wrap(viewIcon.getDrawable());

        styleFilterItem(icon, backgroundOff, backgroundOn, viewCheck, viewIcon, vehicleIcon);
    }

    public final void styleFilterItem(
            FilterIconItem icon,
            int backgroundOff,
            int backgroundOn,
            View viewCheck,
            AppCompatImageView viewIcon,
            Drawable vehicleIcon
    ) {
        // A selected chip shows its check mark and a text_white icon; an unselected chip hides the
        // check and uses color7.
        if (icon.selected) {
            viewCheck.setVisibility(View.VISIBLE);
            vehicleIcon.setTint(backgroundOn);
        } else {
            viewCheck.setVisibility(View.GONE);
            vehicleIcon.setTint(backgroundOff);
        }

        viewIcon.setImageDrawable(vehicleIcon);
    }

    public final List<VehicleMarker> readCarsFromIntent(Intent intent) {
        List<VehicleMarker> devices = new ArrayList<>();

        // If CARSLIST is missing, the method returns an empty list rather than null.
        List<CarData> carDataArrayList = intent.getParcelableArrayListExtra("CARSLIST");

        VehicleMarker vehicleMarker;

        if(carDataArrayList != null) {

            for (CarData carData : carDataArrayList) {

                vehicleMarker = new VehicleMarker(
                        carData.id,
                        carData.name,
                        carData.objectType,
                        carData.color,
                        carData.messageCounter,
                        carData.isPositionCorrect,
                        carData.hasTachograph
                );

                vehicleMarker.setTags(carData.tags);
                vehicleMarker.setIconId(carData.iconId);

                vehicleMarker.setAccountId(carData.accountId);
                vehicleMarker.setClassification(carData.classification);

                // Driver and working-day fields are copied only when showTachoData is set, so that
                // field must already be read from the Intent.
                if(showTachoData){

                    bindCarData(vehicleMarker, carData);

                }

                devices.add(vehicleMarker);

            }
        }
        return devices;
    }

    /**
     * Copies the nine driver and working-time fields; onNewIntent uses it too, so updates and the
     * first load fill the same fields.
     */
    public final void bindCarData(VehicleMarker vehicleMarker, CarData carData) {
        vehicleMarker.setDriver1Name(carData.driver1Name);
        vehicleMarker.setDriver1LoggedIn(carData.driver1LoggedIn);
        vehicleMarker.setDriver2Name(carData.driver2Name);
        vehicleMarker.setDriver2LoggedIn(carData.driver2LoggedIn);
        vehicleMarker.setStartWorkingDay(carData.startWorkingDay);
        vehicleMarker.setDayDriving(carData.dayDriving);
        vehicleMarker.setDayRest(carData.dayRest);
        vehicleMarker.setDayStandBy(carData.dayStandBy);
        vehicleMarker.setDayWork(carData.dayWork);
    }

    public final void toggleTagsPanel(View tagLayout, int duration)
    {
        // Casts the layout tag to boolean, so the tag must already be set to true or false.
        boolean isOpened = (boolean)tagLayout.getTag();

        View tagListLayout = findViewById(R.id.carTagRecycleView);
        ImageView tagListImage = findViewById(R.id.carTagImageView);

        RotateAnimation animation;
        ViewAnimator viewAnimator = new ViewAnimator();

        if(isOpened)
        {
            // Closing rotates the arrow from 180 back to 0 degrees, and fillAfter keeps it at the
            // final angle once the animation ends.
            animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(duration);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setFillAfter(true);

            tagListImage.startAnimation(animation);
            viewAnimator.collapse(tagListLayout, true, new DecelerateInterpolator(), NO_VALUE, duration, false, this::updateTagsToggleText);
        }
        else
        {
            // Opening rotates the arrow from 0 to 180 degrees and expands the tag list.
            animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(duration);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setFillAfter(true);

            tagListImage.startAnimation(animation);
            viewAnimator.expand(tagListLayout, true, new AccelerateInterpolator(), NO_VALUE, duration, this::updateTagsToggleText);
        }
        // The open flag is flipped after both animations start, so the next call runs the opposite
        // branch.
        tagLayout.setTag(!isOpened);
    }

    public final void setTagsHeaderText(String message)
    {
        TextView carTagLabel;
        carTagLabel = findViewById(R.id.carTagText);

        String tagLabel = "";

        // selectedTags must not be null here; when it is empty, the label is only the expand or
        // collapse text, with no count.
        if(selectedTags.size() > 0) tagLabel = message + " " + String.format(getString(R.string.selectedFormat), String.valueOf(selectedTags.size()));
        else tagLabel = message;
        carTagLabel.setText(tagLabel);
    }

    // Click on tags list
    public class TagsToggleListener implements View.OnClickListener{
        @Override
        public void onClick(View view)
        {
            iconResolver.hideKeyboard(CarsDevicesSearchList_Activity.this,false,null);

            // A click animates over 300 ms, while the setup calls in onCreate use 0.
            toggleTagsPanel(view,300);
        }
    }

    // Filter item clicked
    public class IconFilterClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view)
        {
            iconResolver.hideKeyboard(CarsDevicesSearchList_Activity.this,false,null);

            FilterIconItem model = (FilterIconItem)view.getTag();
            // Adds or removes the name before filtering, so applyQueryFilter sees the new
            // selection through the shared list.
            if(!model.selected)
            {
                selectedCarIcons.add(model.name);
                selectedViews.add(view);
            }
            else
            {
                selectedCarIcons.remove(model.name);
                selectedViews.remove(view);
            }

            applyQueryFilter();

            // The model's flag is flipped only after filtering, and refreshFilterItem then styles
            // the chip from that new value.
            model.selected = !model.selected;

            refreshFilterItem(view,model);
        }
    }

    // Touch on a list hides the keyboard and clears the search focus
    public class ClearFocusTouchListener implements View.OnTouchListener{
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            iconResolver.hideKeyboard(CarsDevicesSearchList_Activity.this,false,null);

            carSearchView.clearFocus();

            // Returning false leaves the touch unconsumed, so the list still scrolls and handles
            // its own clicks.
            return false;
        }
    }

}
