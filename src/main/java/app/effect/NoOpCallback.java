package app.effect;

import callback.UpdateCallback;

/**
 * UpdateCallback that ignores every update.
 */
final class NoOpCallback implements UpdateCallback {

    /**
     * Passing this discards every update result.
     */
    @Override
    public final void onUpdate(int what, Object o) {
    }

    public NoOpCallback() {
    }
}
