/*
 * A thread factory that names each new thread with the given prefix plus a running number.
 */
package app.common.platform.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names pool threads "name-1", "name-2", ...
 */
public class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet starts at 1 and stays unique under concurrent calls.
        return new Thread(runnable, name + "-" + count.incrementAndGet());
    }
}
