/*
 * Makes Play Core feature-module installs finish locally under Robolectric by replacing the
 * split-install factory and SplitCompat. create hands out an InstallingManager. Its startInstall
 * posts two state reports on the main looper: DOWNLOADING after 250 ms and INSTALLED after 500 ms.
 * The second report also adds the requested modules to the static installed set that
 * getInstalledModules copies. A listener hears a state only if it is registered when the looper
 * runs the post, so a test must advance the main looper past 500 ms to see an install finish. The
 * installed set and the session counter are static, so every manager in the process shares them;
 * reset clears only the installed set.
 */
package chatroom.join;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.common.IntentSenderForResultStarter;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play's feature delivery service, which Robolectric's device doesn't have (the
 * library's SplitInstallManagerFactory binds to the Play Store). Here the app is one package, so
 * every module it asks for is there already: an install reports its download and then INSTALLED
 * to the registered listeners, half a second later on the main thread.
 */
@Implements(value = SplitInstallManagerFactory.class, isInAndroidSdk = false)
public class ShadowSplitInstallManagerFactory {

    /**
     * Static, so a manager created later still sees modules installed through an earlier one.
     * Insertion order is kept, so getInstalledModules lists modules in install order, and a
     * repeated module is stored once. Only reset empties it.
     */
    private static final Set<String> installed = new LinkedHashSet<>();

    @Implementation
    protected static SplitInstallManager create(Context context) {
        // Each call gives a new manager with its own listener list and session states; only the
        // installed set and the session counter are shared.
        return new InstallingManager();
    }

    /** Nothing installed, as on a new device. */
    public static void reset() {
        // The session counter is not touched, so session ids keep growing across tests.
        installed.clear();
    }

    /** The installed modules' code is in the app's own package already: nothing to load. */
    @Implements(value = SplitCompat.class, isInAndroidSdk = false)
    public static class ShadowSplitCompat {
        @Implementation
        protected static boolean install(Context context) {
            // Returns true for every caller without using the context.
            return true;
        }
    }

    /**
     * Keeps the latest state of each session in states, keyed by session id and replaced on every
     * report. getSessionState therefore gives null before the first report and the newest status
     * after it.
     */
    static final class InstallingManager implements SplitInstallManager {
        /**
         * Shared by every manager: the first install in the process gets id 1, the next 2, and so
         * on.
         */
        private static int sessions;
        private final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();
        private final Map<Integer, SplitInstallSessionState> states = new HashMap<>();
        /**
         * Reports run only when the test lets the main looper process its posted work.
         */
        private final Handler main = new Handler(Looper.getMainLooper());

        /**
         * The state is stored before any listener is called, so a listener that asks
         * getSessionState from its callback sees it. Iterating a copy lets a listener unregister
         * itself during the callback without a ConcurrentModificationException.
         */
        private void report(SplitInstallSessionState state) {
            states.put(state.sessionId(), state);
            for (SplitInstallStateUpdatedListener l : new ArrayList<>(listeners)) {
                l.onStateUpdate(state);
            }
        }

        @Override
        public Task<Integer> startInstall(SplitInstallRequest request) {
            int id = ++sessions;
            List<String> modules = request.getModuleNames();
            // Example: an install started at time 0 reports DOWNLOADING with 512 of 1024 bytes at
            // 250 ms, then INSTALLED with 1024 of 1024 at 500 ms; the error code is 0 in both.
            main.postDelayed(() -> report(SplitInstallSessionState.create(id, SplitInstallSessionStatus.DOWNLOADING, 0,
                    512, 1024, modules, Collections.emptyList())), 250);
            main.postDelayed(() -> {
                // Modules join the installed set before listeners hear INSTALLED, so a listener
                // that checks getInstalledModules at that moment finds them.
                installed.addAll(modules);
                report(SplitInstallSessionState.create(id, SplitInstallSessionStatus.INSTALLED, 0, 1024, 1024, modules,
                        Collections.emptyList()));
            }, 500);
            // The task completes at once with the session id, before any state is reported;
            // callers learn the outcome only through listeners.
            return Tasks.forResult(id);
        }

        @Override
        public Set<String> getInstalledModules() {
            // Returns a copy, so callers cannot change the shared set through it.
            return new LinkedHashSet<>(installed);
        }

        @Override
        public Task<SplitInstallSessionState> getSessionState(int id) {
            // Null for any id this manager has not reported, including ids started by other
            // managers.
            return Tasks.forResult(states.get(id));
        }

        @Override
        public Task<List<SplitInstallSessionState>> getSessionStates() {
            return Tasks.forResult(new ArrayList<>(states.values()));
        }

        @Override
        public Task<Void> cancelInstall(int id) {
            // Cancelling changes nothing: the posted reports still run and the modules are still
            // added.
            return Tasks.forResult(null);
        }

        @Override
        public void registerListener(SplitInstallStateUpdatedListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(SplitInstallStateUpdatedListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void zza(SplitInstallStateUpdatedListener listener) {
            // Forwards to registerListener, so both entry points feed the same list.
            registerListener(listener);
        }

        @Override
        public void zzb(SplitInstallStateUpdatedListener listener) {
            unregisterListener(listener);
        }

        @Override
        public Task<Void> deferredInstall(List<String> modules) {
            // Deferred requests complete successfully without changing the installed set.
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> deferredLanguageInstall(List<Locale> languages) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> deferredLanguageUninstall(List<Locale> languages) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> deferredUninstall(List<String> modules) {
            return Tasks.forResult(null);
        }

        @Override
        public Set<String> getInstalledLanguages() {
            // No languages are ever reported as installed.
            return Collections.emptySet();
        }

        @Override
        public boolean startConfirmationDialogForResult(SplitInstallSessionState state,
                ActivityResultLauncher<IntentSenderRequest> launcher) {
            // No confirmation dialog is ever shown; all three overloads return false.
            return false;
        }

        @Override
        public boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode) {
            return false;
        }

        @Override
        public boolean startConfirmationDialogForResult(SplitInstallSessionState state,
                IntentSenderForResultStarter starter, int requestCode) {
            return false;
        }
    }
}
