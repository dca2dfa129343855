/*
 * Consumes an entire touch gesture if the people popup was showing when the gesture began, so the
 * button's click handling does not see it.
 */
package app.gift;

import android.view.MotionEvent;
import android.view.View;

// 专门针对“人群选择弹窗”按钮的触摸监听器
// 作用：按下时若人群选择弹窗正在显示，则拦截本次触摸。
final class TouchStateListener implements View.OnTouchListener {
    final GiftDialog panel; // 父弹窗实例
    private boolean pressed; // 按下时记录的弹窗显示状态
    TouchStateListener(GiftDialog giftDialog) {
        this.panel = giftDialog;
        this.pressed = false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        // Action 0 is ACTION_DOWN, 1 ACTION_UP and 3 ACTION_CANCEL; moves keep the value set at
        // the down, so a gesture is either blocked or passed through as a whole.
        if (action == 0) {
            // 按下时：记录当前的弹窗显示状态 isPeoplePopupShown
            this.pressed = GiftDialog.isPeoplePopupShown(this.panel);
        } else if (action == 1 || action == 3) {
            // 抬起或取消时：默认为 false，允许后续点击
            this.pressed = false;
        }
        // 返回 true 表示消费此事件
        return this.pressed;
    }
}
