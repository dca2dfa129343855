package live.alohanow;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Clears in-call UI: the like button, both menus, the session dialog, both video frames and the
 * overlay.
 */
final class HideViewsTask implements Runnable {
    final VideoChatViewHelper outer;

    HideViewsTask(VideoChatViewHelper outerref) {
        outer = outerref;
    }

    @Override
    public final void run() {
        final VideoChatViewHelper outer3 = this.outer;
        // The first exception stops the remaining steps, so later views keep their state.
        try {
            final CallSession s = VideoChatViewHelper.getCallSession(outer3);
            final View like = VideoChatViewHelper.getActivity(outer3).findViewById(R.id.bt_zan);
            like.setVisibility(View.GONE);

            // hide audio and video menus
            if (s.menuBar != null) {
                // The menus are touched only when the session has a menu bar.
                if (s.isAudioMenuShown()) {
                    s.hideAudioMenu();
                }
                if (s.isVideoMenuShown()) {
                    s.hideVideoMenu();
                }
            }

            // close the session's dialog if still open
            final AlertDialog dialog = s.dialog;
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The reference is cleared even if the dialog was no longer showing.
                s.dialog = null;
            }

            // Either frame may be null. INVISIBLE keeps its layout space.
            if (VideoChatViewHelper.getLocalFrame(outer3) != null) {
                VideoChatViewHelper.getLocalFrame(outer3).setVisibility(View.INVISIBLE);
            }
            if (VideoChatViewHelper.getRemoteFrame(outer3) != null) {
                VideoChatViewHelper.getRemoteFrame(outer3).setVisibility(View.INVISIBLE);
            }
            if (s.isOverlayShown()) s.hideOverlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
