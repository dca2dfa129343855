package app.callback;

/** A deferred step, run once when its consumer (e.g. AccountSession after login) is ready. */
public interface ProgressCallback {
    void onProgress();
}
