/*
 * Keeps two string maps, each in an a_2 holder (d with flag false, e with flag true), along with a
 * list in f, a string in g and the secret in c, and hands them to the g_2 in field a. i writes to
 * e through a_2.b, which marks the map as changed and gives executor b at most one pending job at
 * a time; a_2.a then drains a marked map into a.h. Build the store with g to load it through g_2;
 * the constructor alone leaves every part empty.
 */
package i9;

import j9.f0;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

public final class n_2 {
    private final a_2 d;
    private final a_2 e;
    private final l_2 f;
    private final AtomicMarkableReference<String> g;
    private final g_2 a;
    private final h9.m_2 b;
    private String c;

    public n_2(String secret, m9.e_2 hasher, h9.m_2 executor) {
        this.d = new a_2(false);
        this.e = new a_2(true);
        this.f = new l_2();
        this.g = new AtomicMarkableReference<>(null, false);
        this.c = secret;
        this.a = new g_2(hasher);
        this.b = executor;
    }

    /**
     * A separate g_2 built from the same hasher loads each part for the secret, and the string in
     * g starts unmarked.
     */
    public static n_2 g(String secret, m9.e_2 hasher, h9.m_2 executor) {
        g_2 cipher = new g_2(hasher);
        n_2 store = new n_2(secret, hasher, executor);
        store.d.a.getReference().d(cipher.c(secret, false));
        store.e.a.getReference().d(cipher.c(secret, true));
        store.g.set(cipher.e(secret), false);
        store.f.b(cipher.d(secret));
        return store;
    }

    public static String h(m9.e_2 hasher, String secret) {
        return new g_2(hasher).e(secret);
    }

    public final Map<String, String> d() {
        return d.a.getReference().a();
    }

    public final Map<String, String> e() {
        return e.a.getReference().a();
    }

    /**
     * Each k_2 in f becomes one f0 record, in the same order; entry f and d fill the inner object,
     * and b, c and e fill the outer one.
     */
    public final ArrayList f() {
        List<k_2> entries = f.a();
        ArrayList result = new ArrayList();
        for (int idx = 0; idx < entries.size(); idx++) {
            k_2 entry = entries.get(idx);
            f0.e_2.d_2.e_3.a_2 builder = f0.e_2.d_2.e_3.a();
            f0.e_2.d_2.e_3.b_2.a_2 inner = f0.e_2.d_2.e_3.b_2.a();
            inner.c(entry.f());
            inner.b(entry.d());
            builder.d(inner.a());
            builder.b(entry.b());
            builder.c(entry.c());
            builder.e(entry.e());
            result.add(builder.a());
        }
        return result;
    }

    public final void i(String token) {
        e.b(token);
    }

    /**
     * Empty parts are skipped, so on an empty store only c changes.
     */
    public final void j(String secret) {
        synchronized (this.c) {
            this.c = secret;
            Map<String, String> plain = d.a.getReference().a();
            List<k_2> pending = f.a();

            String stored = g.getReference();
            if (stored != null) {
                a.j(secret, g.getReference());
            }
            if (!plain.isEmpty()) {
                a.h(secret, plain, false);
            }
            if (!pending.isEmpty()) {
                a.i(secret, pending);
            }
        }
    }

    /**
     * The mark on a means the map changed since the last drain, b holds the queued job, and c is
     * passed through to a.h.
     */
    final class a_2 {
        final AtomicMarkableReference<d_2> a;
        private final AtomicReference<Callable<Void>> b;
        private final boolean c;

        public a_2(boolean withSecure) {
            this.b = new AtomicReference<>(null);
            this.c = withSecure;
            // The flag picks the value handed to d_2: 8192 when true, 1024 when false.
            d_2 entry = new d_2(withSecure ? 8192 : 1024);
            this.a = new AtomicMarkableReference<>(entry, false);
        }

        /**
         * Returns false, and marks nothing, when d_2.c rejects raw.
         */
        public final boolean b(String raw) {
            synchronized (this) {
                if (!a.getReference().c(raw)) {
                    return false;
                }
                a.set(a.getReference(), true);
            }
            m_2 job = new m_2(this);
            AtomicReference<Callable<Void>> ref = b;
            // A job already sitting in b will see the mark, so no second job is added; a failed
            // swap on an empty slot retries.
            while (!ref.compareAndSet(null, job)) {
                if (ref.get() != null) {
                    return true;
                }
            }
            n_2.this.b.d(job);
            return true;
        }

        /**
         * Clearing b before reading the mark means a b call that marks after this point queues a
         * new job. The snapshot and unmark run under the lock, but the g_2 call runs outside it.
         */
        public static void a(a_2 owner) {
            final AtomicReference<Callable<Void>> flushRef = owner.b;
            flushRef.set(null);

            Map<String, String> drained = null;
            synchronized(owner) {
                if (owner.a.isMarked()) {
                    drained = owner.a.getReference().a();
                    owner.a.set(owner.a.getReference(), false);
                }
            }
            if (drained != null) {
                owner.outer().a.h(owner.outer().c, drained, owner.c);
            }
        }

        private n_2 outer() {
            return n_2.this;
        }
    }
}
