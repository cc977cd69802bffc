package task;

import java.util.HashMap;

/**
 * The running tasks by request key, so a newer request can cancel an older one.
 */
public class TaskManager {
    public static volatile TaskManager instance;
    public final HashMap<String, Task> tasks = new HashMap<>();

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }
}
