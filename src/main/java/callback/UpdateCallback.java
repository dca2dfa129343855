package callback;

/** The app's one callback for results and updates: a code and its data. */
public interface UpdateCallback {
    void onUpdate(int code, Object data);
}
