/*
 * Declares six lifecycle callbacks, from create to destroy, each receiving the LifecycleHost whose
 * state change is being reported, on top of LifecycleListener.
 */
package app.ui;

/**
 * 回调接口
 */
public interface Callback extends LifecycleListener {

  public void onCreate(LifecycleHost activity);
  public void onStart(LifecycleHost activity);
  public void onResume(LifecycleHost activity);
  public void onPause(LifecycleHost activity);
  public void onStop(LifecycleHost activity);
  public void onDestroy(LifecycleHost activity);
  
}
