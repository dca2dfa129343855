/*
 * Reads session settings from the app's manifest meta-data. Each getter returns null when its key
 * is absent, so callers can tell an unset value from a set one; refresh does no work.
 */
package sessions.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import ic.o_2;

public final class ManifestSessionConfig implements SessionConfigSource {
    private final Bundle metadata;

    public ManifestSessionConfig(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;
            // When the app has no meta-data the bundle is Bundle.EMPTY, so every getter returns
            // null.
            this.metadata = meta == null ? Bundle.EMPTY : meta;
        } catch (Throwable thrown) {
            // A lookup failure such as PackageManager.NameNotFoundException leaves the constructor
            // unchecked, even though it declares no throws.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Boolean getSessionsEnabled() {
        if (metadata.containsKey("firebase_sessions_enabled")) {
            // A present key whose value is not a boolean reads as false, the Bundle default.
            return metadata.getBoolean("firebase_sessions_enabled");
        }
        return null;
    }

    @Override
    public bd.a_2 getRestartTimeout() {
        if (metadata.containsKey("firebase_sessions_sessions_restart_timeout")) {
            // The value is read as whole seconds; a value that is not an int reads as 0.
            int secs = metadata.getInt("firebase_sessions_sessions_restart_timeout");
            return bd.a_2.d(bd.c_2.b(secs, bd.d_2.SECONDS));
        }
        return null;
    }

    @Override
    public Double getSamplingRate() {
        if (metadata.containsKey("firebase_sessions_sampling_rate")) {
            return (double) metadata.getDouble("firebase_sessions_sampling_rate");
        }
        return null;
    }

    @Override
    public Object refresh(lc.d_2<? super o_2> cont) {
        return o_2.a;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
