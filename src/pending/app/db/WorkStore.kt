/*
 * Holds one of three setups, chosen by the constructor. The no-argument form keeps a map from
 * WorkSpecKey to y_2 and guards it with a lock object; only instances built this way support the
 * map methods. The database form pairs a WorkDatabase with an identity-based set. The
 * SdkInfoCallable form submits an f0 task to the Facebook SDK executor. In that form awaitResult
 * blocks until runAndSignal stores a result and counts the latch down.
 */
package app.db

import androidx.work.impl.y_2
import app.callbacks.SdkInfoCallable
import app.work.WorkSpecKey
import com.facebook.FacebookSdk
import com.facebook.internal.f0
import java.util.Collections
import java.util.IdentityHashMap
import java.util.LinkedHashMap
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.FutureTask

// Depending on the constructor, store is a lock, a database or a computed value,
// and pending is a map, a set or a latch.
class WorkStore {

    private var store: Any?
    private var pending: Any?

    constructor() {
        store = Any()
        pending = LinkedHashMap<WorkSpecKey, y_2>()
    }

    constructor(s: SdkInfoCallable) {
        store = null
        // The count is one, so a single countDown releases every thread waiting in awaitResult.
        pending = CountDownLatch(1)
        FacebookSdk.getExecutor().execute(
            FutureTask(f0(this, s))
        )
    }

    constructor(database: WorkDatabase) {
        store = database
        // Membership is by reference, so two distinct objects that are equal are both kept.
        pending = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
    }

    fun hasWorkKey(l: WorkSpecKey) =
        synchronized(store!!) { (pending as MutableMap<WorkSpecKey, y_2>).containsKey(l) }

    fun awaitResult(): Any? {
        (pending as CountDownLatch?)?.let {
            try {
                it.await()
            } catch (e: InterruptedException) { }
        }
        return store
    }

    fun removeWork(id: WorkSpecKey) =
        synchronized(store!!) { (pending as MutableMap<WorkSpecKey, y_2>).remove(id) }

    fun removeAllByWorkSpecId(workSpecId: String): List<y_2> {
        synchronized(store!!) {
            val map = pending as MutableMap<WorkSpecKey, y_2>
            // filter copies the matching entries first, so removal never happens while the live
            // map is being iterated. For keys (A,"w1"), (B,"w1") and (C,"w2") with "w1", two
            // values are returned and only C remains.
            val matching = map.filter { it.key.workSpecId == workSpecId }
            matching.keys.forEach { map.remove(it) }
            return matching.values.toList()
        }
    }

    fun getOrCreateWorkSpec(l: WorkSpecKey): y_2 {
        synchronized(store!!) {
            val map = pending as MutableMap<WorkSpecKey, y_2>
            // An existing entry is reused, so repeated calls with an equal key return the same y_2
            // object.
            map[l] ?: run {
                val y2 = y_2(l)
                map[l] = y2
                y2
            }
            return map[l]!!
        }
    }

    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun runAndSignal(store: WorkStore, callable: Callable<*>) {
            val latch = store.pending
            try {
                // The latch is counted down in finally, so waiters are released even when call
                // throws. In that case the exception reaches the caller and store is left
                // unchanged.
                store.store = callable.call()
            } finally {
                (latch as CountDownLatch?)?.countDown()
            }
        }
    }
}
