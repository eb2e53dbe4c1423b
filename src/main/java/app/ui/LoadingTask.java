/*
 * Runs one of three loading-dialog actions on an OrdersSyncTask, picked by a fixed integer id, as
 * a Runnable that can be handed to whatever executes it. Id 0 builds the dialog through AppUtils
 * and stores it in the owner's loadingDialog field. Every other id calls one of two static
 * OrdersSyncTask helpers, showLoadingText or dismissLoadingDialog, with the same owner, so those
 * helpers receive the object whose dialog field id 0 sets.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import pl.renrovel.seris_smart_gps.R;

public final class LoadingTask implements  Runnable
{
    /**
     * Fixed at construction: 0 creates the dialog, 1 to 23 each map to show or dismiss, and any
     * other value falls through to the dismiss default.
     */
    public final int taskId;
    /**
     * Source of the service context used by id 0, holder of the dialog that id 0 creates, and the
     * argument passed to both static helpers.
     */
    public final OrdersSyncTask owner;

    public LoadingTask(OrdersSyncTask owner, int taskId)
    {
        this.owner = owner;
        this.taskId = taskId;
    }

    // taskId selects which of the owner's loading-dialog actions to run
    @Override
    public final void run()
    {
        switch(taskId)
        {
            case 0:
            {
                // Dialog text comes from the service context's string resource, so owner.service.context
                // must be non-null when this runs.
                owner.loadingDialog = AppUtils.InstanceHolder.instance.showLoadingDialog(owner.service.context, null, owner.service.context.getString(R.string.downloadingData_dotDotDot));
                return;
            }
            // Ids 1, 3, 5, 7, 8, 10, 12, 14, 16, 18, 21 and 23 call showLoadingText, and ids 2, 4,
            // 6, 9, 11, 13, 15, 17, 19, 20 and 22 dismiss. The pattern is not strictly
            // alternating: 7 and 8 both show, and 19 and 20 both dismiss.
            case 1:
            {
                OrdersSyncTask.showLoadingText(owner);
                return;
            }
            case 2:
            {
                OrdersSyncTask.dismissLoadingDialog(owner);
                return;
            }
            case 3:
            {
                OrdersSyncTask.showLoadingText(owner);
                return;
            }
            case 4:
            {
                OrdersSyncTask.dismissLoadingDialog(owner);
                return;
            }
            case 5:
            {
                OrdersSyncTask.showLoadingText(owner);
                return;
            }
            case 6:
            {
                OrdersSyncTask.dismissLoadingDialog(owner);
                return;
            }
            case 7:
            {
                OrdersSyncTask.showLoadingText(owner);
                return;
            }
            case 8:
            {
                OrdersSyncTask.showLoadingText(owner);
                return;
            }
            case 9:
            {
                OrdersSyncTask.dismissLoadingDialog(owner);
                return;
            }
            case 10:
            {
                OrdersSyncTask.showLoadingText(owner);
                return;
            }
            case 11:
            {
                OrdersSyncTask.dismissLoadingDialog(owner);
                return;
            }
            case 12:
            {
                OrdersSyncTask.showLoadingText(owner);
                return;
            }
            case 13:
            {
                OrdersSyncTask.dismissLoadingDialog(owner);
                return;
            }
            case 14:
            {
                OrdersSyncTask.showLoadingText(owner);
                return;
            }
            case 15:
            {
                OrdersSyncTask.dismissLoadingDialog(owner);
                return;
            }
            case 16:
            {
                OrdersSyncTask.showLoadingText(owner);
                return;
            }
            case 17:
            {
                OrdersSyncTask.dismissLoadingDialog(owner);
                return;
            }
            case 18:
            {
                OrdersSyncTask.showLoadingText(owner);
                return;
            }
            case 19:
            {
                OrdersSyncTask.dismissLoadingDialog(owner);
                return;
            }
            case 20:
            {
                OrdersSyncTask.dismissLoadingDialog(owner);
                return;
            }
            case 21:
            {
                OrdersSyncTask.showLoadingText(owner);
                return;
            }
            case 22:
            {
                OrdersSyncTask.dismissLoadingDialog(owner);
                return;
            }
            case 23:
            {
                OrdersSyncTask.showLoadingText(owner);
                return;
            }
            // Any id outside 0 to 23, such as -1 or 24, dismisses the dialog instead of failing,
            // so an unexpected id still runs an action.
            default:
            {
                OrdersSyncTask.dismissLoadingDialog(owner);
                return;
            }
        }
    }
}
