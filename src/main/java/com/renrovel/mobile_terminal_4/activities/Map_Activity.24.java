package com.renrovel.mobile_terminal_4.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.GoogleMap;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.model.SettingsMenuItem;
import app.ui.AccessMarker;
import app.ui.CarState;
import app.ui.MessageDialog;
import app.ui.MapActionTask;
import app.ui.MapCallbacks;
import app.ui.MapSettings;
import app.ui.RegionOverlay;
import app.ui.Session;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity
        implements GoogleMap.OnMapClickListener,
                    GoogleMap.OnMapLongClickListener,
                    GoogleMap.OnCameraMoveStartedListener,
                    GoogleMap.OnCameraIdleListener,
                    GoogleMap.OnMarkerClickListener,
                    MapCallbacks.DataListener,
                    MapCallbacks.ListAdapterCallback,
                    GoogleMap.OnPolygonClickListener
{
    public int requestCode;

    // Obiekt klasy zapewniającej mapę Google.
    public GoogleMap googleMap;

    // Informacja o tym, w jakim trybie pracuje mapa.
    public MapSettings carViewSettings;

    public AppCompatTextView temp4Label;

    public int accentColor;

    public AppCompatTextView infoTextView;

    public AppCompatTextView distanceText;

    public int tiltValue;

    public RegionOverlay dataFetcher;

    public BroadcastReceiver updateReceiver;

    public static List<CarState> carStates;

    public long lastRefreshTime;

    /**
     * Handles the map settings panel; the marker argument is not stored.
     */
    public class MapSettingsCheckListener implements CompoundButton.OnCheckedChangeListener
    {
        public MapSettingsCheckListener( AccessMarker marker ) {}

        @Override
        public void onCheckedChanged( CompoundButton p_positionToCheck, boolean p_isChecked )
        {
            // Only user taps count: the setChecked calls below fire this listener again, and
            // without this guard they would re-enter the switch and toggle the regions, traces and
            // notes flags a second time.
            if( !p_positionToCheck.isPressed() ) return;

            View v = p_positionToCheck.getRootView();

            switch( p_positionToCheck.getId() )
            {
                // Satellite and standard act as a radio pair: mapMode 1 here, 0 below, and the
                // tapped button is forced back to checked so a second tap cannot leave both off.
                case R.id.mapSettings_satellite:
                    ToggleButton regularMode = v.findViewById(R.id.mapSettings_standard);
                    carViewSettings.mapMode = 1;
                    p_positionToCheck.setChecked(true);
                    regularMode.setChecked(false);
                    sharedHelper.applyMapMode(googleMap, carViewSettings.mapMode);
                    break;
                case R.id.mapSettings_standard:
                    ToggleButton worksMode = v.findViewById(R.id.mapSettings_satellite);
                    carViewSettings.mapMode = 0;
                    p_positionToCheck.setChecked(true);
                    worksMode.setChecked(false);
                    sharedHelper.applyMapMode(googleMap, carViewSettings.mapMode);
                    break;

                case R.id.mapSettings_regions:
                    int currentActivationState;
                    View regionNotificationIcon = p_positionToCheck.getRootView().findViewById(R.id.mapSettingsRegionsNotification);

                    // regions, carTracks and notes are 0/1 flags; XOR with 1 flips them in place,
                    // so 0 becomes 1 and 1 becomes 0, and the new value is what the rest of the
                    // case uses.
                    currentActivationState = (carViewSettings.regions ^= 1);
                    // The notification icon may be absent from this layout, so it is only updated
                    // when found.
                    if( regionNotificationIcon != null ) regionNotificationIcon.setVisibility( (currentActivationState == 1) ? View.VISIBLE : View.GONE );

                    dataFetcher.updateRegions(carViewSettings.regions);
                    break;

                case R.id.mapSettings_carTraces:
                    loadItemDetails( (carViewSettings.carTracks ^= 1) );
                    break;

                case R.id.mapSettings_notes:
                    loadRoute( (carViewSettings.notes ^= 1) );
                    break;

                // carViewMode selects how cars are labelled: 1 for registration number, 2 for
                // name, 3 for icon. Exactly one of the three toggles is left checked, then the
                // markers are redrawn.
                case R.id.mapSettings_carRegNumber:
                    carViewSettings.carViewMode = 1;
                    setCarDisplayToggles(Map_Activity.this, v, true, false, false);
                    scheduleRefresh(Map_Activity.this, true, true);
                    break;
                case R.id.mapSettings_carName:
                    carViewSettings.carViewMode = 2;
                    setCarDisplayToggles(Map_Activity.this, v, false, true, false);
                    scheduleRefresh(Map_Activity.this, true, true);
                    break;
                case R.id.mapSettings_carIcon:
                    carViewSettings.carViewMode = 3;
                    setCarDisplayToggles(Map_Activity.this, v, false, false, true);
                    scheduleRefresh(Map_Activity.this, true, true);
                    break;

                default:
                    break;
            }
            // Runs after every case, including default, so each tap on a settings entry triggers
            // this call with the current settings.
            sharedHelper.applyRouteAnimation(Map_Activity.this, "routeAnimation_map_cfg", carViewSettings);
        }
    }

    public class SendTextClickListener implements View.OnClickListener
    {
        public SendTextClickListener( AccessMarker marker ) {}

        @Override
        public void onClick( final View p_view )
        {
            sharedHelper.clearSelection(Map_Activity.this, false, null);
            ServerApi.ApiResult result = new ServerApi.ApiResult();

            // The connection check comes first; on failure the dialog shows the error text that
            // the call put into result.
            if( !sharedHelper.updateDrawerUser(Map_Activity.this, result) )
            {
                MessageDialog dh = new MessageDialog();
                dh.showSimpleDialogIfActive(Map_Activity.this, getString(R.string.networkNotAvailable), result.errorMessage, getString(R.string.close));
                return;
            }

            AppCompatEditText editBox = ((View) p_view.getParent()).findViewById(R.id.msgsBodyWrite);
            String text = editBox.getText().toString();
            // An empty message is dropped, and the edit box keeps its contents in that case since
            // it is cleared only after this check.
            if( text.isEmpty() ) return;

            editBox.setText("");

            // With no selected car the text is already cleared and nothing is sent.
            CarState selectedPin = findSelectedPin();
            if(selectedPin == null) return;

            AsyncTask.execute(new MapActionTask(this, text, selectedPin) );
        }
    }

    public class AttachImageClickListener implements View.OnClickListener
    {
        public AttachImageClickListener( AccessMarker marker ) {}

        @Override
        public void onClick( View p_view )
        {
            sharedHelper.clearSelection(Map_Activity.this, false, null);
            Intent explorer = new Intent(Map_Activity.this, File_Explorer_Activity.class);
            explorer.putExtra("me_reduceImageSize", true);
            explorer.putExtra("me_previewMode", false);
            explorer.putExtra("me_calledID", Map_Activity.class.toString() );
            // Request code 10 identifies the picked file when the result comes back; the extras
            // ask for a reduced image and no preview.
            startActivityForResult(explorer, 10);
        }
    }

    public class SendMessageClickListener implements View.OnClickListener
    {
        public SendMessageClickListener( AccessMarker marker ) {}

        @Override
        public void onClick( View p_view )
        {
            sharedHelper.clearSelection(Map_Activity.this, false, null);
            ServerApi.ApiResult result = new ServerApi.ApiResult();
            if( !sharedHelper.updateDrawerUser(Map_Activity.this, result) )
            {
                MessageDialog dh = new MessageDialog();
                dh.showSimpleDialogIfActive(Map_Activity.this, getString(R.string.networkNotAvailable), result.errorMessage, getString(R.string.close));
                return;
            }

            CarState selectedPin = findSelectedPin();
            // Unlike the text button, this one needs a non-empty owner id as well as a selected
            // car, and it clears the edit box even when the text is empty.
            if( Session.current.ownerId.isEmpty() || selectedPin == null ) return;

            View v = (View) p_view.getParent();
            AppCompatEditText editBox = v.findViewById(R.id.msgsBodyWrite);
            String text = editBox.getText().toString();
            editBox.setText("");

            // The argument order differs from the text button, selecting a different MapActionTask
            // constructor; the send runs off the UI thread.
            AsyncTask.execute( new MapActionTask(this, selectedPin, text) );
        }
    }

    public class DrawerMenuClickListener implements View.OnClickListener
    {
        public DrawerMenuClickListener( AccessMarker marker ) {}

        @Override
        public void onClick( View p_view )
        {
            // The entry id is the string resource id stored as the view's tag, so the tag must be
            // an Integer set from R.string.
            int entryID = (Integer)((SettingsMenuItem) p_view).getTag();
            DrawerLayout drawerLayout = findViewById(R.id.drawer);
            // The drawer is closed without animation before acting, so a started activity or
            // dialog appears over a closed drawer.
            drawerLayout.closeDrawers(false);

            switch(entryID)
            {
                case R.string.settings:
                    openSettings(Map_Activity.this, null);
                    break;

                case R.string.closeApplication:
                    List<CarState> states = carStates;
                    showCloseConfirmationCallback();
                    break;

                case R.string.about:
                    Intent animActivity = new Intent(Map_Activity.this, About_Activity.class);
                    startActivity(animActivity);
                    break;

                default:
                    break;
            }
            sharedHelper.applyRouteAnimation(Map_Activity.this, "routeAnimation_map_cfg", carViewSettings);
        }
    }
}
