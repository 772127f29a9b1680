package tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Runs each job off the main thread, one at a time, in the order given. */
public class TaskExecutor implements Executor
{
    private final Executor executor = Executors.newSingleThreadExecutor(job -> {
        Thread thread = new Thread(job, "TaskExecutor");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void execute(Runnable job)
    {
        executor.execute(job);
    }
}
