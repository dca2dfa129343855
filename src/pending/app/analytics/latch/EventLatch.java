/*
 * Sends an event through a delegate and pauses the sender until a matching event is observed or a
 * timeout passes. send and onEvent share the latch field. send creates the latch before the
 * delegate runs and clears it afterwards, while onEvent counts it down when an event named _ae
 * arrives.
 */
package app.analytics.latch;

import android.os.Bundle;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.task.ActionTask;

public final class EventLatch implements EventSender, EventListener {
    private final ActionTask delegate;
    private final TimeUnit timeUnit;
    private final Object lock;
    private CountDownLatch latch;

    public EventLatch(ActionTask delegate, TimeUnit timeUnit) {
        this.lock = new Object();
        this.delegate = delegate;
        this.timeUnit = timeUnit;
    }

    @Override
    public final void onEvent(Bundle event, String name) {
        CountDownLatch countDownLatch = this.latch;
        // Events that arrive while no send is waiting find a null latch and are ignored, as are
        // events with any other name.
        if (countDownLatch != null && "_ae".equals(name)) {
            countDownLatch.countDown();
        }
    }

    // Hands the event on, then waits up to 500 units for an "_ae" event.
    @Override
    public final void send(Bundle event) {
        Object obj = this.lock;
        // The lock lets only one send wait at a time, so concurrent callers run one after another
        // and never replace each other's latch.
        synchronized (obj) {
            Objects.toString(event);
            this.latch = new CountDownLatch(1);
            this.delegate.perform(event);
            try {
                // With TimeUnit.MILLISECONDS this waits at most half a second. An interrupt or a
                // timeout simply ends the wait.
                this.latch.await(500, this.timeUnit);
            } catch (InterruptedException ignored) {
            }
            // Clearing the latch stops a late _ae event from counting down a wait that has already
            // finished.
            this.latch = null;
        }
    }
}
