/*
 * Holds a class and an argument array in final fields; LibraryModes.plans keeps lists of them.
 */
package app.main.loop;

public class ReflectiveCall {
    public final Class<?> type;
    public final Object[] args;

    public ReflectiveCall(Class<?> type, Object[] args) {
        this.type = type;
        this.args = args;
    }
}
