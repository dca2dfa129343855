package live.alohanow;

import android.content.Context;
import android.credentials.ClearCredentialStateException;
import android.credentials.ClearCredentialStateRequest;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.concurrent.Executor;

/**
 * Stand-in for the device's credential service behind the platform CredentialManager (API 34+),
 * which androidx.credentials asks for the Google account; Robolectric has no shadow for it. It
 * answers with the credential its caller hands it, else none (TYPE_NO_CREDENTIAL).
 */
@Implements(value = CredentialManager.class, minSdk = 34)
public class ShadowCredentialManager {

    private static String type;
    private static Bundle data;

    /** The credential the next request gets (e.g. a GoogleIdTokenCredential's type and data). */
    public static void hand(String credentialType, Bundle credentialData) {
        type = credentialType;
        data = credentialData;
    }

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        if (type == null) {
            executor.execute(() -> callback.onError(new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "no account")));
        } else {
            GetCredentialResponse response = new GetCredentialResponse(new Credential(type, data));
            executor.execute(() -> callback.onResult(response));
        }
    }

    /** Sign-out: the handed credential is forgotten. */
    @Implementation
    protected void clearCredentialState(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, OutcomeReceiver<Void, ClearCredentialStateException> callback) {
        type = null;
        data = null;
        executor.execute(() -> callback.onResult(null));
    }

    /** Whether a credential is handed to the next request. */
    public static boolean holdsCredential() {
        return type != null;
    }

    @Resetter
    public static void reset() {
        type = null;
        data = null;
    }
}
