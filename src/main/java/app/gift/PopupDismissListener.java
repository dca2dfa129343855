/*
 * When its popup is dismissed, schedules GiftDialog.onNumPopupDismissed on the main looper 50 ms
 * later, through a lambda that captures the panel, instead of calling it during the dismiss
 * callback.
 */
package app.gift;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

// 礼物数量选择框关闭时的监听器
public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final GiftDialog panel;
    public PopupDismissListener(GiftDialog giftDialog) { this.panel = giftDialog; }
    @Override
    public final void onDismiss() {
        GiftDialog giftDialog2 = this.panel;
        giftDialog2.getClass();
        // 延迟 50ms 后再处理关闭
        new Handler(Looper.getMainLooper()).postDelayed(() -> GiftDialog.onNumPopupDismissed(giftDialog2), 50L);
    }
}
