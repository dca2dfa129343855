/*
 * Forwards each touch on the local picture-in-picture view, with the screen size given at
 * construction, to VideoChatViewHelper.onPipTouch, which does the dragging.
 */
package live.alohanow;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user drag the local picture-in-picture view.
 */
final class PipTouchListener implements View.OnTouchListener {
	private final VideoChatViewHelper helper;
	private final int[] screenSize;

	PipTouchListener(final VideoChatViewHelper helper, final int[] screenSize) {
		this.helper = helper;
		this.screenSize = screenSize;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// The helper's answer is returned unchanged; under Android's touch rules, true consumes
		// the event and false lets the view handle it.
		return VideoChatViewHelper.onPipTouch(helper, screenSize, event);
	}
}
