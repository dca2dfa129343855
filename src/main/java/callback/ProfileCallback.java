package callback;

import app.effect.UserProfile;

/** Receives a looked-up user: a result code (0 = found) and the profile, which may be null. */
public interface ProfileCallback {
    void onResult(int code, UserProfile profile);
}
