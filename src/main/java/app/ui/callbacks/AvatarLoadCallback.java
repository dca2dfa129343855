package app.ui.callbacks;

import android.widget.ImageView;

import app.effect.UserProfile;

import callback.UpdateCallback;

import live.alohanow.ChatRoomController;

/**
 * On value 0 (avatar downloaded), shows the avatar on the UI thread if the profile is still the
 * current partner. Other values are dropped.
 */
public final class AvatarLoadCallback implements UpdateCallback {
	private final ChatRoomController controller;
	private final UserProfile userProfile;
	private final ImageView imageView;

	public AvatarLoadCallback(ChatRoomController controller, UserProfile userProfile, ImageView imageView) {
		this.controller = controller;
		this.userProfile = userProfile;
		this.imageView = imageView;
	}

	@Override
	public void onUpdate(int value, Object data) {
		if (value == 0) {
			this.imageView.post(new Runnable() {
				@Override
				public void run() {
					ChatRoomController.refreshUserAvatar(controller, userProfile, imageView);
				}
			});
		}
	}
}
