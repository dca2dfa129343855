/*
 * A Runnable that, for mode 0, dismisses a PopupWindow through AlertUtil, and for any other mode
 * makes a MusicPresetDialog fetch its music list.
 */
package common.customview;

import android.widget.PopupWindow;

public final class PopupDismissRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public PopupDismissRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Object target = this.target;
        // The target is cast only when run, so its type must match the mode.
        switch (mode) {
            case 0:
                AlertUtil.dismissPopup((PopupWindow) target);
                return;
            default:
                ((MusicPresetDialog) target).fetchMusicList();
                return;
        }
    }
}
