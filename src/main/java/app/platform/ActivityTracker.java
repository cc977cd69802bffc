/*
 * Keeps a process-wide registry of the app's activities by hooking into the Application's
 * lifecycle callbacks. register binds the tracker to an Application once, taking an Activity,
 * Application or Service context, and can notify an attach listener; after that the platform's
 * callbacks keep the activity list and the started counter current. Each created, started, stopped
 * or destroyed callback first updates that state, then tells the deprecated count listeners and
 * then dispatches an ActivityEvent to the event listeners, so listeners see counts that already
 * include the change. Resume, pause and state-save callbacks only log.
 */
package app.platform;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("DeprecatedIsStillUsed")
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static volatile ActivityTracker instance;
    /**
     * A HashSet holds each listener at most once, and the order of delivery is not defined.
     * Callers add and remove listeners on it directly, and dispatchEvent iterates it in place, so
     * it should not change while an event is being delivered.
     */
    public final Set<ActivityEventListener> eventListeners = new HashSet<>(1);
    // The same set under the names the screens use.
    public final Set<ActivityEventListener> listeners = eventListeners;
    public final Set<ActivityEventListener> lifecycleListeners = eventListeners;
    /**
     * Told the size of activities after every create and destroy; the same number also reaches
     * event listeners as ActivityEvent.activityCount.
     */
    @Deprecated
    public final List<ActivityCountListener> activityCountListeners = new ArrayList<>(1);
    /**
     * Told the value of startedCount after every start and stop; 0 after a stop means no activity
     * is currently started.
     */
    @Deprecated
    public final List<ForegroundCountListener> foregroundCountListeners = new ArrayList<>(1);

    /**
     * Turns on the Log.d tracing in register and in each lifecycle callback.
     */
    public boolean debugLogging = false;
    public boolean debug = false;
    /**
     * The Application the callbacks are registered with; register compares it by identity to
     * decide whether a new registration is needed.
     */
    public Application application;
    public Context applicationContext;
    /**
     * Live activities in creation order, added on create and removed on destroy; writes are
     * synchronized on the list itself.
     */
    public final List<Activity> activities = new ArrayList<>();
    /**
     * Started minus stopped activities, changed atomically because each callback reads the new
     * value it produced.
     */
    public final AtomicInteger startedCount = new AtomicInteger(0);
    public final AtomicInteger createdCount = new AtomicInteger(0);
    public boolean enabled = false;
    /**
     * Whether the attach callback was delivered for the current application; reset whenever
     * register binds to a new one.
     */
    public boolean attachCallbackSent;

    /**
     * Lazily creates the singleton with double-checked locking; the volatile field makes the fully
     * built object visible to other threads.
     */
    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }
    
    
    /**
     * Resolves the Application from the context and, the first time it sees that Application,
     * registers for its lifecycle callbacks and returns true. Any other context type returns false
     * with nothing changed. A repeat call with the same Application returns false and invokes the
     * callback only if none was delivered yet, for example when the first call passed null.
     */
    public boolean register(Context context, ApplicationAttachListener callback) {
        
        Activity activity = null;
        Application application;
        if (context instanceof Activity) {
            activity = (Activity) context;
            application = activity.getApplication();
        } else if (context instanceof Application) {
            application = (Application) context;
        } else if (context instanceof Service) {
            application = ((Service) context).getApplication();
        } else {
            return false;
        }
        
        boolean first = false;
        // Checked once without the lock for the common already-registered case, and again inside
        // it so two racing callers register the callbacks only once.
        if (this.application == null || this.application != application) {
            synchronized (this) {
                if (this.application == null || this.application != application) {
                    this.application = application;
                    this.applicationContext = application;
                    this.application.registerActivityLifecycleCallbacks(this);
                    if (debugLogging) {
                        Log.d("ActivityLifecycle", "initialize()");
                    }
                    attachCallbackSent = false;
                    first = true;
                }
            }
        }
        if (callback != null && (first || !attachCallbackSent)) {
            attachCallbackSent = true;
            callback.onApplicationAttached(application);
        }
        
        // The platform reports only activities created after registration, so an Activity that
        // registers the tracker is added and announced here by hand; otherwise it would never
        // appear in activities.
        if (first && activity != null) {
            synchronized (activities) {
                activities.add(activity);
            }
            notifyActivityCount(activities.size());
            dispatchEvent(activity, ActivityEvent.ACTIVITY_CREATED);
        }
        return first;
    }
    
    
    /**
     * Same as register with an Application context.
     */
    public boolean init(Application application, ApplicationAttachListener callback) {
        return register(application, callback);
    }

    /**
     * Each listener's exception is caught and logged as a warning, so one failing listener does
     * not stop the rest.
     */
    public final void notifyActivityCount(int count) {
        if (!activityCountListeners.isEmpty()) {
            for (ActivityCountListener listener : activityCountListeners) {
                try {
                    listener.onCountChanged(count);
                } catch (Exception e) {
                    Log.w("ActivityLifecycle", e.getMessage());
                }
            }
        }
    }
    
    
    /**
     * Works like notifyActivityCount, for the started count.
     */
    public final void notifyForegroundCount(int count) {
        if (!foregroundCountListeners.isEmpty()) {
            for (ForegroundCountListener listener : foregroundCountListeners) {
                try {
                    listener.onCountChanged(count);
                } catch (Exception e) {
                    Log.w("ActivityLifecycle", e.getMessage());
                }
            }
        }
    }
    
    /**
     *
     * @param activity Activity
     * @param event see the static final int.
     * @see ActivityEvent#ACTIVITY_CREATED
     * @see ActivityEvent#ACTIVITY_STARTED
     * @see ActivityEvent#ACTIVITY_STOPPED
     * @see ActivityEvent#ACTIVITY_DESTROYED
     */
    public final void dispatchEvent(Context activity, int event) {
        // No event object is built when nobody listens.
        if (eventListeners.isEmpty()) {
            return;
        }
        // One event object is built per dispatch and handed to each listener in turn, so a
        // listener that changes its fields changes what later listeners see.
        ActivityEvent activityEvent = new ActivityEvent();
        activityEvent.context = activity;
        activityEvent.type = event;
        activityEvent.createdCount = createdCount.get();
        activityEvent.activityCount = activities.size();
        startedCount.get();
        for (ActivityEventListener listener : eventListeners) {
            try {
                listener.onEvent(activityEvent);
            } catch (Exception e) {
                Logger.error("ActivityLifecycle", e);
            }
        }
    }
    
    /**
     * The list is updated before notifying, so the count listeners and the event's activityCount
     * include the new activity: with one activity open, creating a second reports 2.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity);
        }
        notifyActivityCount(activities.size());
        dispatchEvent(activity, ActivityEvent.ACTIVITY_CREATED);
        if (debugLogging) {
            Log.d("ActivityLifecycle", "onActivityCreated:" + activity.getClass().getName() + " savedInstanceState " + (savedInstanceState == null ? "is null" : "is not null"));
        }
    }
    
    /**
     * incrementAndGet passes the new value, so the first started activity reports 1.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        notifyForegroundCount(startedCount.incrementAndGet());
        dispatchEvent(activity, ActivityEvent.ACTIVITY_STARTED);
        if (debugLogging) {
            Log.d("ActivityLifecycle", "onActivityStarted:" + activity.getClass().getName());
        }
    }
    
    @Override
    public void onActivityResumed(Activity activity) {
        if (debugLogging) {
            Log.d("ActivityLifecycle", "onActivityResumed:" + activity.getClass().getName());
        }
    }
    
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (debugLogging) {
            Log.d("ActivityLifecycle", "onActivitySaveInstanceState:" + activity.getClass().getName());
        }
    }
    
    /**
     * Reports the decremented count; stopping the last started activity reports 0.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        notifyForegroundCount(startedCount.decrementAndGet());
        dispatchEvent(activity, ActivityEvent.ACTIVITY_STOPPED);
        if (debugLogging) {
            Log.d("ActivityLifecycle", "onActivityStopped:" + activity.getClass().getName());
        }
    }
    
    @Override
    public void onActivityPaused(Activity activity) {
        if (debugLogging) {
            Log.d("ActivityLifecycle", "onActivityPaused:" + activity.getClass().getName());
        }
    }
    
    /**
     * Removed before notifying, so listeners get the count without this activity: with two open,
     * destroying one reports 1.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
        notifyActivityCount(activities.size());
        dispatchEvent(activity, ActivityEvent.ACTIVITY_DESTROYED);
        if (debugLogging) {
            Log.d("ActivityLifecycle", "onActivityDestroyed:" + activity.getClass().getName());
        }
    }
    
    /**
     * Payload of dispatchEvent; type holds one of the constants below, and only these four
     * transitions are dispatched.
     */
    public static class ActivityEvent {
        public static final int ACTIVITY_CREATED = 1;
        public static final int ACTIVITY_STARTED = 2;
        public static final int ACTIVITY_STOPPED = 5;
        public static final int ACTIVITY_DESTROYED = 6;
        
        public Context context;
        public int activityCount;
        public int createdCount;
        public int type;
    }
    
    /**
     * Invoked from register on the caller's thread with the resolved Application, when it binds a
     * new Application or no callback has been delivered yet.
     */
    public interface ApplicationAttachListener {
        void onApplicationAttached(Application application);
    }

    @Deprecated
    public interface ForegroundCountListener {
        void onCountChanged(int count);
    }

    @Deprecated
    public interface ActivityCountListener {
        void onCountChanged(int count);
    }

    public interface ActivityEventListener {
        void onEvent(ActivityEvent activityEvent);
    }
}
