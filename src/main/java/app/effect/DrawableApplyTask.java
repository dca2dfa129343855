/*
 * Runs on the UI thread to put the drawable stored on the callback's owner at the right-hand end
 * of the holder's title text.
 */
package app.effect;

import ui.PromptViewHolder;

public final class DrawableApplyTask implements Runnable{
	public final PromptViewHolder holder;
	public final DrawableLoadCallback callback;

	public DrawableApplyTask(DrawableLoadCallback callback2,
			PromptViewHolder holder2) {
		holder = holder2;
		callback = callback2;
	}

	@Override
	public void run() {
		try {
			// Any failure is swallowed, which leaves the title unchanged.
			holder.titleText.setCompoundDrawablesWithIntrinsicBounds(null,
					null, PromptCard.getRightImage(callback.owner), null);
		} catch (final Exception e) {
		}
	}
}
