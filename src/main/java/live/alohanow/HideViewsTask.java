package live.alohanow;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Clears in-call UI: the like button, the chat's extra bar, the session dialog, both video frames
 * and the effect panel.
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
            final ChatRoomController s = VideoChatViewHelper.getCallSession(outer3);
            final View like = VideoChatViewHelper.getActivity(outer3).findViewById(R.id.bt_zan);
            like.setVisibility(View.GONE);

            // hide the chat's extra bar
            if (s.isExtraBarVisible()) {
                s.toggleExtraBar();
            }

            // close the session's dialog if still open
            final AlertDialog dialog = s.activeDialog;
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The reference is cleared even if the dialog was no longer showing.
                s.activeDialog = null;
            }

            // Either frame may be null. INVISIBLE keeps its layout space.
            if (VideoChatViewHelper.getLocalFrame(outer3) != null) {
                VideoChatViewHelper.getLocalFrame(outer3).setVisibility(View.INVISIBLE);
            }
            if (VideoChatViewHelper.getRemoteFrame(outer3) != null) {
                VideoChatViewHelper.getRemoteFrame(outer3).setVisibility(View.INVISIBLE);
            }
            if (s.isFilterShowing()) s.dismissFilterPopup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
