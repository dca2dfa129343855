/*
 * Refreshes the image backgrounds behind the two video views on the UI thread. The peer's
 * background comes from the helper's overlays map (key 1) when loadOverlay is set, and the user's
 * own from the first type-1 effect in saved preferences when loadEffects is set. Each is drawn
 * into the frame showing that stream, and a requested source that is absent clears its frame.
 */
package live.alohanow;

import android.view.View;
import android.view.ViewGroup;

import app.chatutil.SessionPrefs;
import app.effect.EffectItem;

import callback.UpdateCallback;

import java.util.ArrayList;

import org.appspot.apprtc.PercentFrameLayout;

final class ViewUpdateTask implements Runnable {
	/**
	 * When set, each background load reports back through ViewUpdateCallback, which repeats this
	 * update once without a callback.
	 */
	final boolean withCallback;
	final boolean loadEffects;
	final boolean loadOverlay;
	final VideoChatViewHelper helper;

	ViewUpdateTask(VideoChatViewHelper helper, boolean withCallback, boolean loadEffects, boolean loadOverlay) {
		this.helper = helper;
		this.withCallback = withCallback;
		this.loadEffects = loadEffects;
		this.loadOverlay = loadOverlay;
	}

	@Override
	public final void run() {
		try {
			UpdateCallback callback = withCallback ? new ViewUpdateCallback(this) : null;
			EffectItem backgroundOnDisplay = null, overlayImageOnDisplay;
			if (loadOverlay) {
				// type 1: background effect
				if (VideoChatViewHelper.getOverlays(helper) != null && VideoChatViewHelper.getOverlays(helper).containsKey(1)) {
					backgroundOnDisplay = VideoChatViewHelper.getOverlays(helper).get(1);
				}
			}
			overlayImageOnDisplay = null;
			if (loadEffects) {
				final ArrayList<EffectItem> list = EffectItem.parseList(VideoChatViewHelper.getActivity(helper), SessionPrefs.getEffects(VideoChatViewHelper.getActivity(helper)));
				final int n = list.size();
				// No saved effects, or none of type 1, leaves the user's background empty.
				if (n <= 0) {
					overlayImageOnDisplay = null;
				} else {
					for (int i = 0; i < n; i++) {
						EffectItem vi = list.get(i);
						if (vi.getType() == 1) {
							overlayImageOnDisplay = vi;
							break;
						}
					}
				}
			}
			ViewGroup local_frame, remote_frame;
			PercentFrameLayout local_layout, remote_layout;

			// Unswapped, local_frame holds the helper's remote frame and remote_frame its local
			// frame; a swap exchanges them, so each background stays with its stream.
			if (VideoChatViewHelper.isSwapped(helper)) {
				local_frame = VideoChatViewHelper.getLocalFrame(helper);
				remote_frame = VideoChatViewHelper.getRemoteFrame(helper);
				local_layout = VideoChatViewHelper.getLocalLayout(helper);
				remote_layout = VideoChatViewHelper.getRemoteLayout(helper);
			} else {
				local_frame = VideoChatViewHelper.getRemoteFrame(helper);
				remote_frame = VideoChatViewHelper.getLocalFrame(helper);
				local_layout = VideoChatViewHelper.getRemoteLayout(helper);
				remote_layout = VideoChatViewHelper.getLocalLayout(helper);
			}

			if (backgroundOnDisplay != null) {
				// The third argument is true when the layout holding this frame is at the 25% PIP
				// width set by updateLayout or setFullscreen(false).
				backgroundOnDisplay.setBackground(VideoChatViewHelper.getActivity(helper), local_frame, local_layout.widthPercent == 25, callback);
				local_frame.setVisibility(View.VISIBLE);
			} else if (loadOverlay) {
				// A frame is cleared only when its source was requested and nothing was found, so
				// an update for one side leaves the other untouched.
				local_frame.setBackgroundDrawable(null);
			}

			if (overlayImageOnDisplay != null) {
				overlayImageOnDisplay.setBackground(VideoChatViewHelper.getActivity(helper), remote_frame, remote_layout.widthPercent == 25, callback);
				remote_frame.setVisibility(View.VISIBLE);
			} else if (loadEffects) {
				remote_frame.setBackgroundDrawable(null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
