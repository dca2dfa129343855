/*
 * Receives the result of a name update request and hands the code, the target view and the sent
 * value to ProfileViewController.updateNameResult.
 */
package profile.listeners;

import android.view.View;

import callback.UpdateCallback;

public final class FieldUpdateListener implements UpdateCallback {
    public final ProfileViewController owner;
    public final View v;
    public final String value;

    /**
     * value is the trimmed name that was sent. It is kept so the result handler can display and
     * store it on success.
     */
    public FieldUpdateListener(ProfileViewController owner, View v, String value) {
        this.owner = owner;
        this.v = v;
        this.value = value;
    }

    @Override
    public void onUpdate(int code, Object data) {
        // delegate to owner.updateNameResult
        ProfileViewController.updateNameResult(owner, v, value, code);
    }
}
