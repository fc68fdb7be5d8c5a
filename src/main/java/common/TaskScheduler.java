/*
 * Holds one shared single-thread scheduler, so tasks passed to schedule run one at a time off the
 * caller's thread, in order of their due time.
 */
package common;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs delayed billing tasks on one background thread.
 */
public class TaskScheduler {
    private static final TaskScheduler instance = new TaskScheduler();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public static TaskScheduler getInstance() {
        return instance;
    }

    /**
     * delayMillis counts from this call, and a delay of zero or less runs the task as soon as the
     * thread is free.
     */
    public void schedule(Runnable task, long delayMillis) {
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
