/*
 * Declares two registration methods: one takes an x_2 listener directly, and one takes a
 * TaskListener with the Executor it should be called on.
 */
package messaging.listeners;

import com.google.firebase.messaging.x_2;

import java.util.concurrent.Executor;

public interface TaskListenerRegistry {
    void addListener(x_2 listener);

    void addListenerOnExecutor(Executor executor, TaskListener listener);
}
