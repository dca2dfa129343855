package app.gift;

import android.view.MotionEvent;
import android.view.View;

// 专门针对“礼物数量选择弹窗”按钮的触摸监听器
// 作用：防止在数量弹窗显示时点击穿透导致的误操作。
final class TouchTrackListener implements View.OnTouchListener {
    final GiftDialog panel; // 父弹窗实例
    private boolean pressed; // 记录弹窗状态（true: 拦截点击, false: 正常）

    TouchTrackListener(GiftDialog giftDialog) {
        this.panel = giftDialog;
        this.pressed = false;
    }
    // 逻辑核心：
    // 按下 (ACTION_DOWN)：记录当前的弹窗状态 isNumPopupShown：如果弹窗开着，pressed 为 true；否则 false。
    // 抬起或取消 (ACTION_UP/CANCEL)：重置 pressed 为 false，允许后续的点击行为。 
    // 返回值：返回 pressed。如果弹窗开着，这个按钮的点击会被拦截（不执行后续的点击操作），防止用户同时操作两个弹窗。
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        if (action == 0) {
            // Sampled only on DOWN. If the popup closes mid-gesture, the rest of that gesture is
            // still consumed until UP or CANCEL (codes 1 and 3).
            this.pressed = GiftDialog.isNumPopupShown(this.panel);
        } else if (action == 1 || action == 3) {
            this.pressed = false;
        }
        return this.pressed;
    }
}
