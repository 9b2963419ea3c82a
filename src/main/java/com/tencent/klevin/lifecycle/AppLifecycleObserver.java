/*
 * Tracks whether any activity of the app is started by counting start and stop callbacks. It tells
 * listeners when that count moves between zero and one. init resolves the application context and
 * hands it to register, which hooks this observer into the Application; later calls are ignored
 * through the registered flag. The foreground flag is volatile so other threads read its latest
 * value. The count and the listener list are plain fields changed from the lifecycle callbacks.
 */
package com.tencent.klevin.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * App前后台监听工具类
 */
public class AppLifecycleObserver implements Application.ActivityLifecycleCallbacks {
  private boolean registered;
  private volatile boolean foreground;
  /**
   * Activities between onActivityStarted and onActivityStopped; switching activities starts the
   * next one before the previous stops, so the count stays above zero.
   */
  private int startedActivities = 0;
  /**
   * Listeners are held weakly, so one that has been garbage collected is skipped rather than kept
   * alive.
   */
  private ArrayList<WeakReference<ForegroundListener>> callbacks = new ArrayList<>();

  private AppLifecycleObserver() {
  }

  /**
   * The holder class defers creating the singleton until getInstance first runs, and class
   * initialization makes that happen once.
   */
  private static class InstanceHolder {
    private static final AppLifecycleObserver instance = new AppLifecycleObserver();
  }

  public static AppLifecycleObserver getInstance() {
    return InstanceHolder.instance;
  }


  public void init(Context context) {
    if (context == null) {
      return;
    }
    Context applicationContext = context.getApplicationContext();
    if (applicationContext instanceof Application) {
      Application application = (Application) applicationContext;
      register(application);
    }
  }

  /**
   * 注册
   *
   * @param application Application
   */
  public void register(Application application) {
    if (registered) {
      return;
    }
    application.registerActivityLifecycleCallbacks(this);
    registered = true;
  }

  public boolean isForeground() {
    return foreground;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
    startedActivities++;
    // Only the move from zero to one fires onForeground; e.g. a second activity starting takes the
    // count to 2 and notifies no one.
    if (startedActivities == 1) {
      foreground = true;
      // Iterates over a shallow copy, so a listener that changes the list during its callback does
      // not disturb this loop.
      ArrayList<WeakReference<ForegroundListener>> callbacksCopy = (ArrayList<WeakReference<ForegroundListener>>) callbacks.clone();
      for (WeakReference<ForegroundListener> reference : callbacksCopy) {
        if (reference != null) {
          ForegroundListener listener = reference.get();
          if (listener != null) {
            listener.onForeground();
          }
        }
      }
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }


  @Override
  public void onActivityPaused(Activity activity) {
  }


  @Override
  public void onActivityStopped(Activity activity) {
    startedActivities--;
    // Fires onBackground only when the last started activity stops, taking the count from 1 to 0.
    if (startedActivities == 0) {
      foreground = false;
      ArrayList<WeakReference<ForegroundListener>> callbacksCopy = (ArrayList<WeakReference<ForegroundListener>>) callbacks.clone();
      for (WeakReference<ForegroundListener> reference : callbacksCopy) {
        if (reference != null) {
          ForegroundListener listener = reference.get();
          if (listener != null) {
            listener.onBackground();
          }
        }
      }
    }
  }


  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }


  @Override
  public void onActivityDestroyed(Activity activity) {
  }

  /**
   * 前后台切换监听接口
   */
  public interface ForegroundListener {
    /**
     * 回到前台调用
     */
    void onForeground();

    /**
     * 退到后台调用
     */
    void onBackground();
  }
}
