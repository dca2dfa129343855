/*
 * Click handler that forwards each click to the static togglePlayback of the held
 * VoiceRecorderFragment; the clicked view is ignored.
 */
package app.ui.callbacks;

import android.view.View;

import live.alohanow.VoiceShowActivity;

public final class VoiceDialogClickListener implements View.OnClickListener {

	private final VoiceShowActivity.VoiceRecorderFragment dialogHandler;

	public VoiceDialogClickListener(VoiceShowActivity.VoiceRecorderFragment dialogHandler) {
		this.dialogHandler=dialogHandler;
	}

	@Override
	public void onClick(View v) {
		VoiceShowActivity.VoiceRecorderFragment.togglePlayback(dialogHandler);
	}
}
