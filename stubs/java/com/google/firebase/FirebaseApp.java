// Stand-in for Firebase's FirebaseApp (Firebase is not served here): one default app whose only
// component is the stand-in Crashlytics.
package com.google.firebase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();

    private FirebaseApp() {}

    public static FirebaseApp getInstance() { return instance; }

    public <T> T get(Class<T> type) {
        if (type == FirebaseCrashlytics.class) return type.cast(FirebaseCrashlytics.getInstance());
        return null;
    }
}
