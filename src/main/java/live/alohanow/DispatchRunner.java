/*
 * A Runnable whose kind picks among three UI tasks: refresh the likes lists after a count change,
 * show a buddy's avatar on the solo calling screen, or show a channel error in the video chat
 * helper. Target and payload are cast to the types each kind expects.
 */
package live.alohanow;

import android.widget.ImageView;

// Runs one of three small tasks, chosen by kind.
public final class DispatchRunner implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public DispatchRunner(int kind, Object target, Object payload) { this.kind = kind; this.target = target; this.payload = payload; }

    @Override
    public final void run() {
        int kind = this.kind;
        Object captured = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0: {
                LikesActivity.CountListener countListener = (LikesActivity.CountListener) target;
                Object payload = captured;
                // A null payload refreshes nothing.
                if (payload != null) {
                    try {
                        // 0 received, 1 sent, otherwise both
                        int type = (int) captured;
                        final LikesActivity outer2 = countListener.this$0;
                        try {
                            if (type == 1) {
                                // Each adapter may still be null if its list was never built, so
                                // it is checked before being notified.
                                if (LikesActivity.getSentAdapter(outer2) != null) {
                                    LikesActivity.getSentAdapter(outer2).notifyDataSetChanged();
                                }
                            } else if (type == 0) {
                                if (LikesActivity.getReceivedAdapter(outer2) != null) {
                                    LikesActivity.getReceivedAdapter(outer2).notifyDataSetChanged();
                                }
                            } else {
                                // Any type other than 0 or 1, for example 2, refreshes the
                                // received list first and then the sent list.
                                if (LikesActivity.getReceivedAdapter(outer2) != null) {
                                    LikesActivity.getReceivedAdapter(outer2).notifyDataSetChanged();
                                }
                                if (LikesActivity.getSentAdapter(outer2) != null) {
                                    LikesActivity.getSentAdapter(outer2).notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            }
            case 1: {
                SoloCallingActivity.AvatarCallback avatarCallback = (SoloCallingActivity.AvatarCallback) target;
                ImageView img = (ImageView) captured;
                SoloCallingActivity soloCallingActivity = avatarCallback.this$0;
                try {
                    // A failure while showing the avatar is printed so it does not escape the
                    // Runnable.
                    SoloCallingActivity.buddyOf(soloCallingActivity).showAvatar(soloCallingActivity, img);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default: {
                // Every kind other than 0 and 1 lands here, so the target must be a
                // VideoChatViewHelper and the payload a String.
                VideoChatViewHelper vh = (VideoChatViewHelper) target;
                String errorMsg = (String) captured;
                VideoChatViewHelper.showChannelError(vh, errorMsg);
                break;
            }
        }
    }
}
