/*
 * Callback contract for an image-load target. It receives start, ready, failure and clear
 * notifications for a load. It also keeps its current Request. Size readiness and request
 * recycling are each given a SelectionHost.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.transition.Transition;

public interface LifecycleTarget<R> extends LifecycleCallbacks {

  void onResourceReady(R resource, Transition<? super R> transition);

  void onLoadFailed(Drawable errorDrawable);

  void onLoadStarted(Drawable placeholder);

  void onLoadCleared(Drawable placeholder);

  void onSizeReady(SelectionHost callback);

  void setRequest(Request request);

  Request getRequest();

  void recycleRequest(SelectionHost callback);
}
