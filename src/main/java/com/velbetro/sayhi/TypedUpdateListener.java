package com.velbetro.sayhi;

import callback.UpdateCallback;

public final class TypedUpdateListener implements UpdateCallback {

    public final int kind;
    public final Object target;

    public TypedUpdateListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void onUpdate(int code, Object obj) {
        // Kind 0 needs a ChatFragment target and String obj; no caller builds another kind.
        switch (kind) {
            case 0: ((BubbleChatActivity.ChatFragment) target).sendMessage((String) obj); break;
            default: break;
        }
    }
}
