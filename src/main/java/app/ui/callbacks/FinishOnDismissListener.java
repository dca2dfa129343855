/*
 * Dismiss listener that finishes the held MatchFlipActivity whenever the dialog it is attached to
 * closes, however that dismissal happened.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import live.alohanow.MatchFlipActivity;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {

	private final MatchFlipActivity activity;

	public FinishOnDismissListener(MatchFlipActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
