package live.alohanow;

import android.text.TextUtils;

import app.credentials.Credential;
import app.credentials.CredentialCallback;
import app.credentials.CredentialResponse;
import app.credentials.errors.CredentialCancelledException;
import app.credentials.errors.CredentialException;
import app.googleid.IdTokenCredential;
import callback.UpdateCallback;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

final class CredentialResultCallback implements CredentialCallback {
    final UpdateCallback callback;

    CredentialResultCallback(GoogleSignInListener cb) { callback = cb; }

    @Override public final void onError(final Object error) {
        final CredentialException e2 = (CredentialException) error;
        e2.printStackTrace();
        // A cancellation is only printed, and the callback is not notified.
        if (e2 instanceof CredentialCancelledException) {
            // user cancelled
        } else {
            // Any other error reports 159 with the exception.
            this.callback.onUpdate(159, e2);
        }
    }

    @Override public final void onResult(final Object response) {
        final Credential credential = ((CredentialResponse) response).getCredential();
        final String type = credential.getType();
        // Only Google ID token credentials are handled, matched by their type string.
        final boolean isGoogle = TextUtils.equals(type,
                "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL");
        if (isGoogle) {
            try {
                final IdTokenCredential googleToken = IdTokenCredential.createFrom(credential.getData());
                // Success is code 0 with the wrapped token.
                callback.onUpdate(0,
                        new FirstTimeLoginActivity.GoogleIdTokenInfo(googleToken));
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure also reports 159, then records the exception to Crashlytics.
                callback.onUpdate(159, e);
                final FirebaseCrashlytics crashlytics = FirebaseApp.getInstance().get(FirebaseCrashlytics.class);
                // This throw happens after the callback has already run.
                if (crashlytics == null) {
                    throw new NullPointerException("FirebaseCrashlytics component is not present.");
                }
                crashlytics.recordException(e);
            }
        } else {
            // An unknown type reports 195 with the type string and is recorded as a
            // RuntimeException.
            callback.onUpdate(195, type);
            final FirebaseCrashlytics crashlytics = FirebaseApp.getInstance().get(FirebaseCrashlytics.class);
            if (crashlytics == null) {
                throw new NullPointerException("FirebaseCrashlytics component is not present.");
            }
            crashlytics.recordException(new RuntimeException("Error Credential Type:" + type));
        }
    }
}
