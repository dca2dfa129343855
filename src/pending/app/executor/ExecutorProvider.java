/*
 * Supplies the ExecutorFactory in use, which by default builds single-thread executors whose
 * thread stops after a minute idle.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.threads.AppThreadFactory;

public final class ExecutorProvider {
    /**
     * volatile makes the factory reference read by getFactory visible across threads.
     */
    private static volatile ExecutorFactory activeFactory = new DefaultExecutorFactory();
    public static ExecutorFactory getFactory() {
        return activeFactory;
    }

    private static final class DefaultExecutorFactory implements ExecutorFactory {
        public DefaultExecutorFactory() {
        }
        @Override
        public ExecutorService newExecutor(AppThreadFactory thf) {
            // Core and maximum size are both 1 with an unbounded queue. Tasks therefore run one at
            // a time in submission order, and extra tasks wait instead of getting new threads.
            final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                    1,
                    1,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue(),
                    thf);
            // Lets even the single core thread exit after 60 s idle; the next task starts a new
            // one from thf.
            executor.allowCoreThreadTimeOut(true);
            // The wrapper hides the ThreadPoolExecutor, so callers cannot cast back to change its
            // size or timeout.
            return Executors.unconfigurableExecutorService(executor);
        }
    }
}
