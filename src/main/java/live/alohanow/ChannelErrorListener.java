package live.alohanow;

import android.content.DialogInterface;

/**
 * OK on the channel error dialog closes it and ends the call.
 */
final class ChannelErrorListener implements DialogInterface.OnClickListener {
	private final VideoChatViewHelper helper;

	ChannelErrorListener(final VideoChatViewHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
		helper.hangUp();
	}
}
