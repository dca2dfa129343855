/*
 * Passes the stored LinearLayout to GiftDialog.showPeoplePopup on every click; the clicked view
 * itself is ignored.
 */
package app.gift;

import android.view.View;
import android.widget.LinearLayout;

// 礼物面板点击监听器
public final class PanelClickListener implements View.OnClickListener {
    public final GiftDialog panel; // 持有父面板，用于访问弹窗逻辑
    public final LinearLayout container; // 关联的 UI 容器
    public PanelClickListener(GiftDialog giftDialog, LinearLayout linearLayout) {
        this.panel = giftDialog; this.container = linearLayout;
    }
    // 点击容器（LinearLayout）后，调用 panel 的方法弹出 PopupWindow
    @Override
    public final void onClick(View view) {
        GiftDialog.showPeoplePopup(this.panel, this.container);
    }
}
