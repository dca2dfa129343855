package app.social.ui;

/**
 * Posted to the UI thread. Kind 0 scrolls a ChatAdapter's list to value, 1 does the same after an
 * update, and 2 hands the result code value to FriendListAdapter.onResult.
 */
public final class ScrollPostRunnable implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public ScrollPostRunnable(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ChatAdapter.scrollToPosition((ChatAdapter) target, value);
                break;
            case 1:
                ChatAdapter.scrollToPositionAfterUpdate((ChatAdapter) target, value);
                break;
            default:
                FriendListAdapter.onResult((FriendListAdapter) target, value);
                break;
        }
    }
}
