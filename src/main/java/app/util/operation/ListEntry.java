package app.util.operation;

/** One entry of an operation's result list. */
public interface ListEntry<T> {
    T getValue();
}
