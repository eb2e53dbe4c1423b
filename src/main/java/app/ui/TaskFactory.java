/*
 * Forwards the string and argument array to target.zzd, then returns a new zzi unrelated to that
 * call.
 */
package app.ui;

import com.google.android.play.core.internal.zzag;
import com.google.android.play.core.tasks.zzi;

public final class TaskFactory {

  public static zzi createTask(zzag target, String str, Object[] objArr) {
    target.zzd(str, objArr);
    return new zzi();
  }
}
