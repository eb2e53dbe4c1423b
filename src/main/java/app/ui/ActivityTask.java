package app.ui;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

public final class ActivityTask implements Runnable{
  public final Map_Activity activity;
  public final boolean flag;
  public final int type;
  @Override
  public final void run(){
    // Type 0 updates the marker icons, and any other type calls updateOnUiThread. Both receive flag.
    if (type == 0)
        activity.updateMarkerIcons(flag);
    else
        activity.updateOnUiThread(flag);
  }
  public ActivityTask(Map_Activity activity, boolean flag, int type) {
    this.type = type;
    this.activity = activity;
    this.flag = flag;
  }
}
