/*
 * Matches queued NamedTask entries whose name equals the given tag; the TaskQueue argument is not
 * stored.
 */
package app.task;

import app.platform.ItemPredicate;

public class TagPredicate implements ItemPredicate {

    public final String tag;

    public TagPredicate(TaskQueue taskQueue, String str) {
        this.tag = str;
    }

    public boolean test(Object o) {
        TaskQueue.NamedTask namedTask = (TaskQueue.NamedTask) o;
        return this.tag.equals(namedTask.name);
    }
}
