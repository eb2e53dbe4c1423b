package com.renrovel.mobile_terminal_4.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.widget.ArrayAdapter;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.helpers.media.Media_helper;
import com.renrovel.mobile_terminal_4.helpers.messages.Messages;
import app.ui.AttachedDevice;
import app.ui.CarState;
import app.ui.ChatMessage;
import app.ui.MessageDialog;
import app.ui.FileTransferInfo;
import app.ui.FileUploadTask;
import app.ui.LogMessages;
import app.ui.MapCallbacks;
import app.ui.MapDialogListener;
import app.ui.MapMarkerItem;
import app.ui.MapNavigator;
import app.ui.MarkerTag;
import app.ui.Message2;
import app.ui.MenuItemClickListener;
import app.ui.MessageAdapter;
import app.ui.NameFormatter;
import app.ui.NotificationSettings;
import app.ui.RegionOverlay;
import app.ui.Session;
import app.ui.TrackedObject;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import pl.renrovel.seris_smart_gps.R;

public class Map_Activity extends BaseClass_Activity implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnPolygonClickListener, MapCallbacks.MapDataListener, MapCallbacks.MapListAdapterCallback
{
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Request code 1 goes to the navigator; code 2 is handled by checking notification
        // listener access instead.
        if (requestCode == 1) {
            dataAdapter.handlePermissionDenied();
        }
        else if (requestCode == 2) {
            Set<String> listeners = NotificationSettings.getEnabledPackages(this);
            final String pkg = getPackageName();
            // If this package is already an enabled notification listener, the denial does not
            // block loading licenses.
            final boolean bListenerEnabled = listeners.contains(pkg);
            if (bListenerEnabled) loadLicenses();
            else {
                try {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    // The result comes back with request code 5; a device without this settings
                    // screen leaves the request unanswered.
                    startActivityForResult(intent, 5);
                }
                catch (ActivityNotFoundException ex) {
                }
            }
        }
    }

    /**
     * Shared through a static field, so the map outlives this activity instance.
     */
    public static Map<String, TrackedObject> trackedObjects;

    public final ServerApi clickHelper;

    public AppCompatTextView titleTextView;
    public AppCompatTextView subtitleTextView;
    public AppCompatTextView statusTextView;

    public GoogleMap googleMap;
    public RegionOverlay dataFetcher;
    public MessageAdapter messagesAdapter;

    public MapNavigator dataAdapter;
    public List<MapMarkerItem> notes;
    /**
     * Guards every read and change of notes across threads.
     */
    public final Object notesLock = new Object();
    public Thread workerThread;
    public volatile boolean running;
    public ExecutorService executorService;

    public final void showCloseConfirmation() {
        new MessageDialog().showMessageDialogAsync(this, getString(R.string.confirmation),
                getString(R.string.closeApplication_questionMark), false, false, getString(R.string.yes).toUpperCase(), getString(R.string.cancel).toUpperCase()
                , null, new MapDialogListener(this, 3), null, null);
    }

    public final void addAttachmentMessage(CarState target, String body, String name, Media_helper.FileListItem attachment
            , String attachmentId, String itemId, long sentTime, int messageType) {
        ChatMessage newMessage = Messages.createSystemMessage(itemId, messageType, body, 0);
        // Both the file item and its id are needed to build an attachment; otherwise the system
        // message keeps its plain body.
        if (attachment != null && attachmentId != null) {
            String mimeType = URLConnection.guessContentTypeFromName(attachment.name);
            newMessage.type = 4;
            // Attachment type is 1 only for names whose guessed MIME type starts with "image";
            // unknown extensions give null and fall to 0.
            newMessage.attachmentType = mimeType != null && mimeType.startsWith("image") ? 1 : 0;
            newMessage.messageAttachment = new FileTransferInfo();
            newMessage.messageAttachment.setFileId(attachmentId);
            newMessage.messageAttachment.setFileName(attachment.name);
            newMessage.messageAttachment.setTransferName(attachment.transferName);
            String tmpMsg = newMessage.messageAttachment.getFileName() + "\n";
            String dwnldinfo = "(" + getString(R.string.download) + ")";
            SpannableString spannableString = new SpannableString(tmpMsg + dwnldinfo);
            // Only the "(download)" part is bold; the span starts after the file name and its
            // newline and covers exactly dwnldinfo's length.
            spannableString.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), tmpMsg.length(), tmpMsg.length() + dwnldinfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            newMessage.SpannableBody = spannableString;
        }

        String userName = NameFormatter.formatName(new StringBuilder().append(Session.currentUser.userName).append(" (")
                        .append(Session.currentUser.firstName).append(" ")
                , Session.currentUser.lastName, ")");

        Message2 oMessage2 = new Message2(name
                , newMessage.id, newMessage.recipientId, newMessage.type
                , newMessage.attachmentType, userName, newMessage.body, newMessage.bodyId
                , newMessage.SpannableBody, DateFormat.format("dd-MM-yyyy HH:mm:ss"
                , sentTime).toString(), newMessage.fromMobile
                , newMessage.status, newMessage.messageAttachment
                , newMessage.orderInformation, false);


        // Without a messages adapter the message is built but never queued, so nothing is shown or
        // uploaded.
        if (messagesAdapter != null) {
            FileUploadTask aTask = new FileUploadTask(this, target, newMessage, oMessage2);
            // The upload task is posted to the UI thread, so this method may be called from a
            // worker thread.
            runOnUiThread(aTask);
        }
    }

    public final boolean isThreadStopped(Thread thread) {
        // Reports the worker as stopped when a logout or relogin is pending, even if the thread is
        // still alive, so loops checking this exit early; a null thread counts as stopped only
        // through those two flags.
        return Session.logoutRequested || clickHelper.reloginInProgress ||
                thread != null && (thread.getState() == Thread.State.TERMINATED || !thread.isAlive());
    }

    public final void showSirenDialog(CarState target) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.item_single_centered, R.id.trips_txt, getResources().getStringArray(R.array.sirenMenu));

        String clientName = target.registrationNo;
        String id = target.id;
        // When another object is attached, the dialog shows both names and the menu acts on the
        // attached object's id instead of the target's.
        AttachedDevice attachedDevice = target.carEvent.attachetDevice;
        if (attachedDevice != null) {
            CarState carState = attachedDevice.attachedIdObject;
            if (carState != null) {
                clientName = LogMessages.joinParts(clientName, " + ").append(carState.name).toString();
                id = carState.id;
            }
        }
        MessageDialog dialogHelper = new MessageDialog();
        // Locale.US keeps the format independent of the device locale.
        dialogHelper.showListDialog(this, String.format(Locale.US, "%s \n(%s)",
                        getString(R.string.turnOffTheAlarmSiren), clientName), adapter, true,
                false, getString(R.string.cancel).toUpperCase(),
                new MenuItemClickListener(this, dialogHelper, id), null
        );
    }

    public void showFinaliseDirectNaviDialog()
    {
        new MessageDialog().showMessageDialogAsync(this, getString(R.string.confirmation),
                getString(R.string.finaliseDirectNaviMode_questionMark), true, false, getString(R.string.finalise)
                , getString(R.string.cancel), null, new MapDialogListener(this, 0), null, null);
    }

    public final void updateMarkers(int operation) {
        if (operation == 1) {
            // Both branches hold notesLock so that the note list is not changed while markers are
            // added or removed.
            synchronized (notesLock) {
                if (notes == null || notes.isEmpty())
                    return;

                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.note_icon);
                for (MapMarkerItem mapMarkerItem : notes) {
                    MarkerOptions markerOptions = new MarkerOptions().position(mapMarkerItem.position)
                            .anchor(0.5f, 1.0f);
                    mapMarkerItem.marker = googleMap.addMarker(markerOptions);
                    mapMarkerItem.marker.setTag(new MarkerTag((byte) 7));
                    // The note's created value is in seconds; multiplying by 1000L gives
                    // milliseconds, e.g. 1700000000 becomes 1700000000000, and the long literal
                    // keeps the product from overflowing int.
                    mapMarkerItem.marker.setSnippet(sharedHelper.formatTime(mapMarkerItem.created * 1000L));
                    mapMarkerItem.marker.setIcon(icon);
                    // Z-index 2 draws notes above markers with a lower z-index.
                    mapMarkerItem.marker.setZIndex(2.0f);
                }
            }
        } else {
            // Any operation other than 1 removes the note markers from the map and drops the
            // notes.
            synchronized (notesLock) {
                if (notes == null || notes.isEmpty())
                    return;

                for (MapMarkerItem mapMarkerItem : notes) {
                    if (mapMarkerItem.marker != null) mapMarkerItem.marker.remove();
                }
                // Clearing after removal means a later call with operation 1 finds no notes and
                // returns without adding markers.
                notes.clear();
            }
        }
    }

    public final void openReport(String reportMenuItem, String clientName, String deviceId, String widgetClass) {

        // A missing menu item or device id opens nothing.
        if (reportMenuItem == null || reportMenuItem.isEmpty() || deviceId == null || deviceId.isEmpty())
            return;

        Intent intent = null;

        // Each report screen is the same activity, told which report to show by
        // BUNDLE_MSG__MESSAGE values 0 to 3.
        if (reportMenuItem.equals(getString(R.string.routeAnimation))) {
            intent = new Intent(this, ReportsIntervals_Activity.class);
            intent.putExtra("BUNDLE_MSG__MESSAGE", 0);
        } else if (reportMenuItem.equals(getString(R.string.exploitation))) {
            intent = new Intent(this, ReportsIntervals_Activity.class);
            intent.putExtra("BUNDLE_MSG__MESSAGE", 1);
        } else if (reportMenuItem.equals(getString(R.string.dailyReport))) {
            intent = new Intent(this, ReportsIntervals_Activity.class);
            intent.putExtra("BUNDLE_MSG__MESSAGE", 2);
        } else if (reportMenuItem.equals(getString(R.string.routesReport))) {
            intent = new Intent(this, ReportsIntervals_Activity.class);
            intent.putExtra("BUNDLE_MSG__MESSAGE", 3);
        } else if (reportMenuItem.equals(getString(R.string.autoReports))) {
            // Auto reports load data here and leave intent null, so no activity is started.
            checkConnectionAndLoad();
        } else if (reportMenuItem.equals(getString(R.string.fleetStatus))) {
            // no report screen to open
        } else return;

        if (intent != null)
            intent.putExtra("EXTRA_WIDGET_CLASS", widgetClass);

        if (intent != null) {
            intent.putExtra("CAR_SN", deviceId);
            intent.putExtra("CAR_NAME", clientName);
            startActivity(intent);

            // The zoom animation replaces the default transition and must follow startActivity.
            overridePendingTransition(R.animator.zoom_in, R.animator.zoom_out);
        }
    }

    public final void stopWorkers() {
        if (workerThread != null) {
            workerThread.getId();
            // Clearing running before the interrupt lets the worker's loop see the stop request
            // when it wakes.
            running = false;
            workerThread.interrupt();
        }
        if (executorService != null)
            executorService.shutdownNow();

        if (dataFetcher.loadThread != null) dataFetcher.loadThread.interrupt();
    }
}
