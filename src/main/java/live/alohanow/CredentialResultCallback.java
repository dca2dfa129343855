/*
 * Receives the outcome of an androidx Credential Manager request and reports it through one
 * UpdateCallback. Success gives code 0 with a wrapped Google ID token, failures give 159 with the
 * exception, and a credential of another type gives 195 with its type string. A user cancellation
 * is printed but not reported. Failures in onResult are also recorded to Firebase Crashlytics.
 */
package live.alohanow;

import android.text.TextUtils;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import callback.UpdateCallback;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

final class CredentialResultCallback implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    final UpdateCallback callback;

    CredentialResultCallback(UpdateCallback cb) { callback = cb; }

    @Override public final void onError(final GetCredentialException error) {
        final GetCredentialException e2 = error;
        e2.printStackTrace();
        // On cancellation the callback gets no event at all, so whatever the caller shows stays as
        // it is.
        if (e2 instanceof GetCredentialCancellationException) {
            // user cancelled
        } else {
            this.callback.onUpdate(159, e2);
        }
    }

    @Override public final void onResult(final GetCredentialResponse response) {
        final Credential credential = response.getCredential();
        final String type = credential.getType();
        // Only the Google ID token type matches; TextUtils.equals treats a null type as no match,
        // which sends it down the 195 branch.
        final boolean isGoogle = TextUtils.equals(type,
                "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL");
        if (isGoogle) {
            try {
                // createFrom parses the credential's data bundle and throws if it is not a valid
                // Google ID token, which leads to the catch below.
                final GoogleIdTokenCredential googleToken = GoogleIdTokenCredential.createFrom(credential.getData());
                callback.onUpdate(0,
                        new FirstTimeLoginActivity.GoogleIdTokenInfo(googleToken));
            } catch (Exception e) {
                e.printStackTrace();
                // The callback hears of the failure before the Crashlytics lookup, so the UI is
                // told even if that lookup throws.
                callback.onUpdate(159, e);
                final FirebaseCrashlytics crashlytics = FirebaseApp.getInstance().get(FirebaseCrashlytics.class);
                if (crashlytics == null) {
                    // If Crashlytics is not registered with the Firebase app, this exception
                    // leaves onResult and the exception is not recorded.
                    throw new NullPointerException("FirebaseCrashlytics component is not present.");
                }
                crashlytics.recordException(e);
            }
        } else {
            // Code 195 carries the unexpected type string, not an exception, so the receiver must
            // handle a String payload here.
            callback.onUpdate(195, type);
            final FirebaseCrashlytics crashlytics = FirebaseApp.getInstance().get(FirebaseCrashlytics.class);
            if (crashlytics == null) {
                throw new NullPointerException("FirebaseCrashlytics component is not present.");
            }
            crashlytics.recordException(new RuntimeException("Error Credential Type:" + type));
        }
    }
}
