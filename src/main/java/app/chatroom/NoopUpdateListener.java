/*
 * Update callback whose onUpdate ignores both the result and the payload; the constructor value is
 * stored but never read.
 */
package app.chatroom;

import callback.UpdateCallback;

/** 空操作更新回调（无任何实际行为） */
public final class NoopUpdateListener implements UpdateCallback {
    /** 传入后不使用 */
    @SuppressWarnings("unused")
    public final int value;

    public NoopUpdateListener(int value) {
        this.value = value;
    }

    @Override
    public final void onUpdate(int result, Object payload) {}
}
