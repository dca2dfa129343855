/*
 * Flips the static ZenraRiaHelper.showName flag and shows its new value as the check state of a
 * CheckedTextView. It then runs the wrapped click listener and closes the popup.
 */
package app.zenraria.ui;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;

import com.renlevik.plugin.zenraria.ZenraRiaFragment;
import com.renlevik.plugin.zenraria.ZenraRiaHelper;

public final class ToggleCheckedClickListener implements View.OnClickListener {
    public final CheckedTextView checkedView;
    public final View.OnClickListener listener;
    public final PopupWindow popupWindow;

    public ToggleCheckedClickListener(CheckedTextView checkedTextView, View.OnClickListener onClickListener, PopupWindow popupWindow) {
        this.checkedView = checkedTextView;
        this.listener = onClickListener;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View view) {
        int i = ZenraRiaFragment.NO_OP_FLAG;
        CheckedTextView checkedTextView = this.checkedView;
        // The check mark is set from the flag rather than from the view's own state, so it always
        // matches the shared value.
        if (ZenraRiaHelper.showName) {
            ZenraRiaHelper.showName = false;
            checkedTextView.setChecked(false);
        } else {
            ZenraRiaHelper.showName = true;
            checkedTextView.setChecked(true);
        }
        // The wrapped listener runs after the flag changes, so it reads the new value; the popup
        // is dismissed last.
        this.listener.onClick(view);
        this.popupWindow.dismiss();
    }
}
