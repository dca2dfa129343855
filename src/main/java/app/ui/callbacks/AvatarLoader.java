package app.ui.callbacks;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import app.chatutil.SessionPrefs;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import common.customview.RoundDrawable;

import live.alohanow.R;

/**
 * Shows the signed-in user's own avatar and points.
 */
public final class AvatarLoader {

	/**
	 * Shows the cached or local avatar. Without one, the default image is shown and, when
	 * requestFromServer is true, the avatar is fetched; ImageRefreshCallback then loads it again
	 * without a second fetch.
	 */
	public final void loadAvatar(Activity activity, ImageView imageView, boolean requestFromServer) {
		RoundDrawable avatar = SessionPrefs.getAvatarDrawable(activity);
		if (avatar != null) {
			imageView.setImageDrawable(avatar);
			return;
		}
		imageView.setImageResource(R.drawable.avatar_unknown_default);
		if (requestFromServer) {
			ChatManager.requestAvatar(activity, new ImageRefreshCallback(this, activity, imageView), AccountSession.userId);
		}
	}

	public static void updatePointsTextView(TextView pointsView) {
		pointsView.setText(String.valueOf(AccountSession.getPoints()));
	}
}
