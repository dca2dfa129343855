package app.db;

import android.content.Intent;

import com.velbetro.sayhi.ChatActivity;

/**
 * Runs one of several background jobs, chosen by kind. 2: a SerialExecutor task (first: the
 * command, second: the executor, which is told to start the next task afterwards). 6: handles the
 * result intent of ChatActivity's request 1231 (first: the activity, second: the intent).
 */
public final class ExecutionTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ExecutionTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                try {
                    ((Runnable) first).run();
                } finally {
                    ((SerialExecutor) second).scheduleNext();
                }
                return;
            case 6:
                ChatActivity.onIntentResult((ChatActivity) first, (Intent) second);
                return;
        }
    }
}
