/*
 * Runnable that stores four constructor arguments and, when run, performs one of three deferred
 * actions chosen by the constructor used. Mode 0 hands an event to a transport scheduler. Mode 1
 * records a chat message on a vehicle and refreshes the activity's message list. Mode 2 uploads
 * files one by one, reports each success to a callback, and stops at the first failure. The run
 * method casts the generic fields back to the types its mode's constructor stored.
 */
package app.ui;

import android.content.Context;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.ApiRequestTask;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.helpers.media.Media_helper;
import com.renrovel.mobile_terminal_4.helpers.messages.Messages;

import java.util.ArrayList;
import java.util.List;

import pl.renrovel.seris_smart_gps.R;

import valvirel.Vehicle;

public final class FileUploadTask implements Runnable {
    // selects which deferred action run() performs
    public final int mode;
    /**
     * These fields hold the constructor arguments as Object; their real types depend on mode, and
     * run casts them back accordingly.
     */
    public final Object target;
    public final Object payload;
    public final Object extra;
    public final Object data;
    /**
     * Mode 1 constructor: activity, vehicle, the chat message for the vehicle's list, and the item
     * for the adapter.
     */
    public FileUploadTask(Map_Activity activity, Vehicle car, ChatMessage chatMessage, Message2 tMessage) {
        this.mode=1;
        this.target=activity;
        this.payload=car;
        this.extra=chatMessage;
        this.data=tMessage;
    }


    @Override
    public final void run(){
        switch(this.mode){
            case 0:
                DefaultScheduler scheduler = (DefaultScheduler)this.target;
                TransportContext transportContext = (TransportContext)this.payload;
                TransportScheduleCallback scheduleCallback = (TransportScheduleCallback)this.extra;
                EventInternal eventInternal = (EventInternal)this.data;
                // Mode 0 only forwards the captured scheduler, context, callback and event to the
                // scheduler's schedule method.
                scheduler.schedule(transportContext, eventInternal, scheduleCallback);
                break;
            case 1:{

                Map_Activity activity = (Map_Activity)this.target;
                Vehicle car = (Vehicle)this.payload;
                ChatMessage chatMessage1 = (ChatMessage)this.extra;
                Message2 tMessage = (Message2)this.data;
                // Creates the vehicle's message list lazily so the first message can always be
                // appended.
                if(car.messages==null)car.messages=new ArrayList<>();
                car.messages.add(chatMessage1);
                // The adapter is reset before appending, and items is read after this call, so the
                // append goes to whatever list the reset leaves in place.
                activity.setupMessagesAdapter(new ArrayList<>());
                List<Message2> adapterItems = activity.messagesAdapter.items;
                if(adapterItems!=null)adapterItems.add(tMessage);
                activity.messagesAdapter.notifyDataSetChanged();
                // Posting to the drawer list defers the map update to that view's message queue
                // instead of running it here.
                activity.drawerList.post(new MapUpdateTask(activity,10));
            }
            break;
            case 2:{
                Context context = (Context)this.target;
                List<Media_helper.FileListItem> fileList = (List<Media_helper.FileListItem>)this.payload;
                String recipient = (String)this.extra;
                Messages.FileCallback callback = (Messages.FileCallback)this.data;
                var serverApi = ServerApi.ServerApiHolder.INSTANCE;
                var resourceProvider = new ResourceProvider(context);
                // Each file is sent in order; a success continues the loop, and every failure path
                // ends it.
                for(Media_helper.FileListItem file:fileList){
                    // A null entry shows a dialog and ends the whole loop, so files after it are
                    // never sent.
                    if(file==null){
                        Logger2.error("(uploadMessageFile:attachment == null", null);
                        new MessageDialog().showSimpleDialog(context, context.getString(R.string.fileSending), context.getString(R.string.fileSendingError), context.getString(R.string.close));
                        break;
                    }
                    Long fileSize = resourceProvider.getFileSize(file);
                    // Files whose size is null or not positive skip the request and fall through
                    // to the shared error below.
                    if(fileSize!=null && fileSize>0L){
                        file.senderId=recipient;
                        AccountSettings accountSettings = Session.accountSettings;
                        ServerApi.ApiResult apiResult = new ServerApi.ApiResult();
                        if(context==null){
                            apiResult.code=-100;
                            apiResult.errorMessage="context == null";
                            Logger2.error("(downloadFile_repeat) ".concat("context == null"), null);
                        } else if(serverApi.networkUtils.updateNetworkState(context,apiResult)) {
                            apiResult = serverApi.repeatRequest(context,accountSettings,new ApiRequestTask(serverApi,context,accountSettings,file));
                            // A true permission check, or any status other than 200, marks the
                            // result as failed with code -100.
                            if(serverApi.checkPermissions(context,apiResult) || apiResult.code!=200){
                                apiResult.code=-100;
                                apiResult.errorMessage=context.getString(R.string.connectionError_colon).concat("!doReloginIfRequired(context, connResult) && connResult.error == HTTP_REP__OK");
                            }
                        }
                        // Only null data, or code -5 with no relogin in progress, leads to the
                        // error path; a -100 result that still carries data still reaches the
                        // callback.
                        if(apiResult.data!=null && (serverApi.reloginInProgress || apiResult.code!=-5)) {
                            if(callback!=null)callback.onFileSelected(file,(String) apiResult.data.get("RECEIVED_DATA"));
                            continue;
                        }
                    } else {
                        Logger2.error("(uploadMessageFile:!file.canRead()", null);
                    }
                    // Any failure shows the file error and stops the loop, so remaining files are
                    // not uploaded.
                    Messages.showFileSendingError(context,file);
                    break;
                }
            }
            break;
        }
    }


    /**
     * Mode 0 constructor; run passes these arguments to the scheduler's schedule method.
     */
    public FileUploadTask(DefaultScheduler scheduler, TransportContext transportContext, TransportScheduleCallback transportScheduleCallback, EventInternal eventInternal) {
        this.mode=0;
        this.target=scheduler;
        this.payload=transportContext;
        this.extra=transportScheduleCallback;
        this.data=eventInternal;
    }

    /**
     * Mode 2 constructor: the raw list must hold FileListItem entries, and extra is written into
     * each file's senderId before upload.
     */
    public FileUploadTask(Context context, List payload, String extra, Messages.FileCallback callback) {
        this.mode=2;
        this.target=context;
        this.payload=payload;
        this.extra=extra;
        this.data=callback;
    }
}
