/*
 * Runs one of two deferred callbacks chosen by kind: 0 calls GiftDialog.onPeoplePopupDismissed,
 * and any other value calls BaseChatRoomActivity.retryJoin, both on the stored target.
 */
package app.gift;

import com.dorraro.voice.BaseChatRoomActivity;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // target is cast to the type that kind selects, so it must match the kind or the cast
        // throws ClassCastException.
        switch (this.kind) {
            case 0:
                GiftDialog.onPeoplePopupDismissed((GiftDialog) this.target);
                return;
            default:
                BaseChatRoomActivity.retryJoin((BaseChatRoomActivity) this.target);
                return;
        }
    }
}
