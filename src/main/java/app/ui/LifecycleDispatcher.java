/*
 * Forwards each start, stop and destroy event to every target in the public set, looping over a
 * copy so a callback may change the set.
 */
package app.ui;

import com.bumptech.glide.util.Util;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleDispatcher implements LifecycleCallbacks {
  public final Set<LifecycleTarget<?>> targets;

  public LifecycleDispatcher() {
    // Weak keys let a target that is no longer referenced elsewhere drop out without being
    // removed.
    targets = Collections.newSetFromMap(new WeakHashMap<>());
  }

  @Override
  public void onDestroy() {
    for (LifecycleTarget it : Util.getSnapshot(targets)) {
      it.onDestroy();
    }
  }

  @Override
  public void onStart() {
    for (LifecycleTarget it : Util.getSnapshot(targets)) {
      it.onStart();
    }
  }

  @Override
  public void onStop() {
    for (LifecycleTarget it : Util.getSnapshot(targets)) {
      it.onStop();
    }
  }
}
