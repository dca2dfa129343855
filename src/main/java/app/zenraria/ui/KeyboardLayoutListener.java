/*
 * On each global layout pass, measures how far the anchor view's bottom reaches past the visible
 * window frame. That overlap is posted to a PlaybackStateViewModel as the first left value, and
 * the second element already stored is kept.
 */
package app.zenraria.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View rootView;
    public final View anchorView;
    public final ChatListTransitionCallback callback;

    public KeyboardLayoutListener(View view, View view2, ChatListTransitionCallback chatListTransitionCallback) {
        this.rootView = view;
        this.anchorView = view2;
        this.callback = chatListTransitionCallback;
    }

    @Override
    public final void onGlobalLayout() {
        Rect rect = new Rect();
        this.rootView.getWindowVisibleDisplayFrame(rect);
        Rect rect2 = new Rect();
        this.anchorView.getGlobalVisibleRect(rect2);
        // With the anchor bottom at 2200 and the frame bottom at 1400, i is 800; a negative value
        // means the anchor ends inside the frame.
        int i = rect2.bottom - rect.bottom;
        // The callback's target must be a PlaybackStateViewModel.
        PlaybackStateViewModel joinCallback = (PlaybackStateViewModel) this.callback.target;
        int[] iArr = (int[]) joinCallback.getLeftLive().getValue();
        // When the left LiveData has no value yet, 0 is used as the second element.
        joinCallback.postLeft(i, iArr == null ? 0 : iArr[1], false);
    }
}
