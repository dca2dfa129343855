/*
 * Handles a finished file load by decoding the named file under ServerUrls.localDir into a bitmap.
 * It stores the bitmap on the owning PromptCard as its right image, then posts a DrawableApplyTask
 * to display it. The image has to be stored before the task is posted, because the task reads it
 * back from the owner.
 */
package app.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import app.chatutil.ServerUrls;

import ui.PromptViewHolder;
import callback.UpdateCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

final class DrawableLoadCallback implements UpdateCallback {
	final int requestId;
	final PromptViewHolder holder;
	final Activity activity;
	final PromptCard owner;

	DrawableLoadCallback(PromptCard owner, int i,
			PromptViewHolder promptViewHolder, Activity a) {
		this.owner = owner;
		requestId = i;
		holder = promptViewHolder;
		activity = a;
	}

	@Override
	public final void onUpdate(final int messageId, final Object message) {
		final Activity a = activity;
		// Only message code 0 is acted on; its message is taken to be a file name.
		switch (messageId) {
		case 0: {
			// Only acts while the holder still carries the id this callback was built with, so a
			// holder that has since moved to another request is left alone.
			if (requestId == holder.requestTag) {
				final File f = new File(ServerUrls.localDir, (String) message);
				BufferedInputStream finFile = null;
				// Missing files and decode errors are dropped silently, and nothing is shown then.
				try {
					finFile = new BufferedInputStream(new FileInputStream(f));
					Bitmap bm = BitmapFactory.decodeStream(finFile);
					PromptCard.setRightImage(owner, new BitmapDrawable(a.getResources(), bm));
					a.runOnUiThread(new DrawableApplyTask(this, holder));
				} catch (Exception e) {
				} finally {
					try {
						if (finFile != null) {
							finFile.close();
						}
					} catch (Exception e) {
					}
				}

			}
		}
		}
	}
};
