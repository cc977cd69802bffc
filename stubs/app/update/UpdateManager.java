// Stand-in for the maker's update kit (UpdateManager, also imported as app.core.update.UpdateManager): the home screen's
// update reminder and the settings screen's update and news checks. The stand-in has no store to ask, so a check finds no
// newer version and no news; the settings screen's check then closes its wait message and says the app is up to date.
// It listens to activity events to let go of the activities it was given.
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.update.UpdateDialogListener;
import app.platform.ActivityTracker;
import app.platform.ToastUtils;
import app.platform.dialog.DialogManager;
import app.platform.message.MessageDialogUtil;
import mix.music.djing.remix.song.R;

public class UpdateManager implements ActivityTracker.ActivityEventListener {
    private static UpdateManager instance;

    public final Preferences preferences = new Preferences();
    public final ExecutorService taskQueue = Executors.newSingleThreadExecutor();
    public final Checker checker = new Checker();
    private final Handler handler = new Handler(Looper.getMainLooper());
    public boolean homeCheckCalled;
    public boolean settingNewsCalled;
    public Activity activity;
    public Activity checkActivity;
    public Activity newsActivity;
    public DataChangeListener newsListener;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public boolean isReminderHidden() {
        SharedPreferences sp = preferences.get();
        return sp != null && sp.getBoolean("KEY_HIDE_UPDATE_REMINDER", false);
    }

    /**
     * The home screen's reminder is off while the user hides update reminders.
     */
    public boolean isDisabled() {
        return isReminderHidden();
    }

    @Override
    public void onEvent(ActivityTracker.ActivityEvent activityEvent) {
        if (activityEvent.type != ActivityTracker.ActivityEvent.ACTIVITY_DESTROYED) {
            return;
        }
        if (activityEvent.context == activity) {
            activity = null;
        }
        if (activityEvent.context == checkActivity) {
            checkActivity = null;
        }
        if (activityEvent.context == newsActivity) {
            newsActivity = null;
            newsListener = null;
        }
    }

    public class Checker {
        public void check(UpdateDialogListener listener) {
            taskQueue.submit(new CheckTask(listener));
        }
    }

    /**
     * One update check; the home screen's passes a listener, the settings screen's none.
     */
    public class CheckTask implements Runnable {
        public final UpdateDialogListener listener;
        public volatile boolean canceled;

        public CheckTask(UpdateDialogListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // No newer version is found.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (canceled) {
                        return;
                    }
                    if (listener != null) {
                        listener.onNoUpdate();
                    } else if (checkActivity != null) {
                        // The settings screen's check: its wait message closes and the user is told.
                        DialogManager.dismiss(checkActivity, new MessageDialogUtil.MessageDialogBuilder());
                        ToastUtils.show(checkActivity, R.string.update_latest);
                        checkActivity = null;
                    }
                }
            });
        }
    }

    /**
     * The kit's preferences; get() is null until the app has registered with ActivityTracker.
     */
    public static class Preferences {
        public SharedPreferences get() {
            Context context = ActivityTracker.getInstance().application;
            return context == null ? null : context.getSharedPreferences("update_manager", Context.MODE_PRIVATE);
        }

        public void putInt(String key, int value) {
            SharedPreferences sp = get();
            if (sp != null) {
                sp.edit().putInt(key, value).apply();
            }
        }

        public void putBoolean(String key, boolean value) {
            SharedPreferences sp = get();
            if (sp != null) {
                sp.edit().putBoolean(key, value).apply();
            }
        }

        /**
         * Writes the values (Integer, Long, Boolean or String) and removes the keys given after them, in one edit.
         */
        public void putAll(Map<String, Object> values, String... removeKeys) {
            SharedPreferences sp = get();
            if (sp == null) {
                return;
            }
            SharedPreferences.Editor editor = sp.edit();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Integer) {
                    editor.putInt(entry.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(entry.getKey(), (Long) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(entry.getKey(), (Boolean) value);
                } else {
                    editor.putString(entry.getKey(), String.valueOf(value));
                }
            }
            for (String key : removeKeys) {
                editor.remove(key);
            }
            editor.apply();
        }
    }
}
