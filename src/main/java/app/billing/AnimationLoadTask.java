/*
 * Loads a named frame animation from a given path and hands it to the UI. run builds an
 * AnimationLoader, loads it, and looks up the drawable and its animation set by name. It then
 * posts a DispatchTask to the container view, so the display work runs on that view's message
 * queue.
 */
package app.billing;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;

import app.api.DispatchTask;
import callback.UpdateCallback;

public final class AnimationLoadTask implements Runnable {
	public final Activity activity;
	public final String path;
	public final String name;
	public final UpdateCallback listener;
	public final ViewGroup container;

	public AnimationLoadTask(Activity activity, ViewGroup viewGroup, String path, String name) {
		this.activity = activity;
		this.path = path;
		this.name = name;
		listener = null;
		container = viewGroup;
	}
	
	@Override
	public final void run() {
		final Activity act = activity;
		final String animPath = path;
		final String animName = name;
		final View v = container;
		try {
			AnimationLoader loader = new AnimationLoader(act, animPath);
			loader.load();
			AnimationDrawable ad = loader.getAnimationDrawable(animName);
			// The animation set is fetched only when the named drawable exists. Any exception is
			// printed and swallowed, so the caller gets no failure signal from here.
			if (ad != null) {
				AnimationSet set = loader.getAnimationSet(animName);
				v.post(new DispatchTask(act, v, set, ad, 1));
				return;
			}
			if (listener != null) {
				listener.onUpdate(195, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
