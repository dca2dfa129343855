/*
 * Runs one of two UI actions, chosen by kind. Kind 0 starts a looping AnimationDrawable. Any other
 * kind refreshes the points text view of an Activity with the session's points.
 */
package app.callbacks2;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.TextView;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import live.alohanow.R;

public final class ViewActionRunnable implements Runnable {
	public final int kind;
	public final Object target;

	public ViewActionRunnable(Object target, int k) {
		this.kind = k;
		this.target = target;
	}
	@Override
	public final void run() {
		switch (kind) {
			case ACTION_ANIMATION_DRAWABLE: {
				// The target must be an AnimationDrawable, because this cast sits outside the try
				// and a wrong type would throw.
				AnimationDrawable d = (AnimationDrawable) target;
				try {
					d.setOneShot(false);
					d.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// Default falls through to the points update, so any kind other than 0 treats the
			// target as an Activity.
			default:
			case ACTION_UPDATE_POINTS: {
				Activity a = (Activity) target;
				final boolean useAds = RewardedAdLoader.usePagAds;
				try {
					TextView tv = a.findViewById(R.id.tv_points);
					// The text is updated only when the view exists in the activity's layout and a
					// user is logged in.
					if (tv != null && AccountSession.isLoggedIn()) {
						ChatManager.getInstance();
						tv.setText(String.valueOf(AccountSession.getPoints()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private final static int ACTION_ANIMATION_DRAWABLE = 0;
	private final static int ACTION_UPDATE_POINTS = 1;
}
