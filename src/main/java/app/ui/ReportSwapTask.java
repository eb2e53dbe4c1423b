package app.ui;

import com.renrovel.mobile_terminal_4.activities.AutoReports_Activity;

import java.util.List;
import java.util.Objects;

public final class ReportSwapTask implements Runnable {
  public final int mode;
  public final AutoReportTask owner;
  public final Runnable callback;
  public final List items;

  @Override
  public void run() {
    // Every mode takes the same path. A null owner throws here even when the callback is null. A
    // null callback leaves the activity's pending fields unchanged.
    switch (mode) {
      case 0:
        Objects.requireNonNull(owner);
        if (callback != null) {
          // The static pending fields are set before the callback runs, so they already hold this
          // batch and the task's silent flag when it starts.
          AutoReports_Activity.pendingItems = items;
          AutoReports_Activity.pendingState = owner.silent;
          callback.run();
        }
        break;
      default:
        Objects.requireNonNull(owner);
        if (callback != null) {
          AutoReports_Activity.pendingItems = items;
          AutoReports_Activity.pendingState = owner.silent;
          callback.run();
        }
        break;
    }
  }

  public ReportSwapTask(final AutoReportTask owner, Runnable callback, List items, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.callback = callback;
    this.items = items;
  }
}
