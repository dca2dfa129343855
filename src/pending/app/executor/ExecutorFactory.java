/*
 * Builds an ExecutorService whose threads come from the given AppThreadFactory; ExecutorProvider
 * holds the default implementation.
 */
package app.executor;

import java.util.concurrent.ExecutorService;

import app.threads.AppThreadFactory;

public interface ExecutorFactory {
    ExecutorService newExecutor(AppThreadFactory factory);
}
