package live.alohanow;

import android.widget.ImageView;

import app.effect.UserProfile;

/**
 * Puts a freshly loaded avatar of the current user into the call panel's user card (UI thread).
 */
final class UserAvatarRefreshTask implements Runnable {
    private final ChatRoomController controller;
    private final UserProfile profile;
    private final ImageView imageView;

    UserAvatarRefreshTask(ChatRoomController controller, UserProfile profile, ImageView imageView) {
        this.controller = controller;
        this.profile = profile;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        ChatRoomController.refreshUserAvatar(controller, profile, imageView);
    }
}
