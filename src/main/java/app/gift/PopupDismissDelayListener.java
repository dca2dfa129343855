/*
 * When a popup is dismissed, posts a kind-0 DeferredAction to the main looper, so
 * GiftDialog.onPeoplePopupDismissed runs 50 ms later on the main thread instead of inside the
 * dismiss callback.
 */
package app.gift;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

// 人群选择框关闭时的监听器
public final class PopupDismissDelayListener implements PopupWindow.OnDismissListener {
    public final GiftDialog panel; // 持有礼物弹窗实例
    public PopupDismissDelayListener(GiftDialog giftDialog) { this.panel = giftDialog; } 
    // 子弹窗（人群选择）消失时，延迟 50ms 后调用 GiftDialog.onPeoplePopupDismissed。
    @Override
    public final void onDismiss() {
        GiftDialog giftDialog2 = this.panel;
        giftDialog2.getClass();
        new Handler(Looper.getMainLooper()).postDelayed(new DeferredAction(giftDialog2, 0), 50L);
    }
}
