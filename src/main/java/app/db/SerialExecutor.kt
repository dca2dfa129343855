/*
 * Runs submitted commands one at a time on the wrapped executor. Each command is queued inside an
 * ExecutionTask, and the queue is started only when no task is pending.
 */
package app.db

import java.util.ArrayDeque
import java.util.concurrent.Executor

class SerialExecutor(private val executor: Executor) : Executor {
    private val tasks: ArrayDeque<Runnable> = ArrayDeque()
    private var pending: Runnable? = null
    private val lock = Any()

    fun scheduleNext() {
        synchronized(lock) {
            // poll returns null on an empty queue, which leaves pending null so that the next
            // execute starts the chain again.
            pending = tasks.poll()
            pending?.let { executor.execute(it) }
        }
    }

    override fun execute(command: Runnable) {
        synchronized(lock) {
            tasks.offer(ExecutionTask(2, command, this))
            if (pending == null) scheduleNext()
        }
    }
}
