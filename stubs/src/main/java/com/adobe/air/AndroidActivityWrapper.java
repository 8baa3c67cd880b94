// Stand-in for Adobe AIR's runtime class com.adobe.air.AndroidActivityWrapper (part of the AIR runtime, not of
// any served artifact): the wrapper of the host activity. The host hands its activity in with
// CreateAndroidActivityWrapper(activity); the wrapper then tells its listeners of that activity's lifecycle
// (from the application's lifecycle callbacks) and configuration changes, and of the activity results the
// host forwards to onActivityResult.
package com.adobe.air;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AndroidActivityWrapper {

    public enum ActivityState { STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED }

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent intent);
    }

    public interface StateChangeCallback {
        void onActivityStateChanged(ActivityState state);

        void onConfigurationChanged(Configuration config);
    }

    private static volatile AndroidActivityWrapper wrapper;

    private final Activity activity;
    private final List<ActivityResultCallback> resultListeners = new CopyOnWriteArrayList<>();
    private final List<StateChangeCallback> stateListeners = new CopyOnWriteArrayList<>();
    private final Watcher watcher = new Watcher();

    private AndroidActivityWrapper(Activity activity) {
        this.activity = activity;
    }

    /** Called by the host with its activity, before any extension context is made. */
    public static AndroidActivityWrapper CreateAndroidActivityWrapper(Activity activity) {
        AndroidActivityWrapper created = new AndroidActivityWrapper(activity);
        activity.getApplication().registerActivityLifecycleCallbacks(created.watcher);
        activity.registerComponentCallbacks(created.watcher);
        wrapper = created;
        return created;
    }

    public static AndroidActivityWrapper GetAndroidActivityWrapper() {
        return wrapper;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addActivityResultListener(ActivityResultCallback listener) {
        resultListeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultCallback listener) {
        resultListeners.remove(listener);
    }

    public void addActivityStateChangeListner(StateChangeCallback listener) {
        stateListeners.add(listener);
    }

    public void removeActivityStateChangeListner(StateChangeCallback listener) {
        stateListeners.remove(listener);
    }

    /** Called by the host activity from its own onActivityResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (ActivityResultCallback listener : resultListeners) {
            listener.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void changed(ActivityState state) {
        for (StateChangeCallback listener : stateListeners) {
            listener.onActivityStateChanged(state);
        }
    }

    private final class Watcher implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {
        private boolean stopped;

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
            if (a == activity) {
                if (stopped) {
                    changed(ActivityState.RESTARTED);
                    stopped = false;
                }
                changed(ActivityState.STARTED);
            }
        }

        @Override
        public void onActivityResumed(Activity a) {
            if (a == activity) {
                changed(ActivityState.RESUMED);
            }
        }

        @Override
        public void onActivityPaused(Activity a) {
            if (a == activity) {
                changed(ActivityState.PAUSED);
            }
        }

        @Override
        public void onActivityStopped(Activity a) {
            if (a == activity) {
                stopped = true;
                changed(ActivityState.STOPPED);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                changed(ActivityState.DESTROYED);
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                activity.unregisterComponentCallbacks(this);
                if (wrapper == AndroidActivityWrapper.this) {
                    wrapper = null;
                }
            }
        }

        @Override
        public void onConfigurationChanged(Configuration config) {
            for (StateChangeCallback listener : stateListeners) {
                listener.onConfigurationChanged(config);
            }
        }

        @Override
        public void onLowMemory() {
        }
    }
}
