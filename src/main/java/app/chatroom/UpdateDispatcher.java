/*
 * Update callback with three behaviours, chosen by kind. Kind 0 runs a DeferredAction on the chat
 * room's UI thread after status 0. Kind 1 shows a message through the session provider when the
 * status is 120. Any other kind posts the status to RoomEffectPreviewActivity.onEffectResult on
 * the UI thread.
 */
package app.chatroom;

import androidx.fragment.app.FragmentActivity;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.RoomEffectPreviewActivity;

import app.reward.RewardAdHelper;
import app.gift.DeferredAction;
import callback.UpdateCallback;

public final class UpdateDispatcher
implements UpdateCallback {

	public final int kind;
	public final FragmentActivity activity;

	public UpdateDispatcher(int kind, FragmentActivity activity) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onUpdate(int status, Object data) {
		FragmentActivity activity = this.activity;
		switch (kind) {
			default:
				RoomEffectPreviewActivity previewActivity =
					(RoomEffectPreviewActivity) activity;
				int def = RoomEffectPreviewActivity.DEFAULT_EFFECT_TYPE;
				previewActivity.getClass();
				// Posting through runOnUiThread makes the handler run on the main thread, whatever
				// thread called onUpdate.
				previewActivity.runOnUiThread(() ->
					RoomEffectPreviewActivity.onEffectResult(previewActivity, status));
				return;
			case 1:
				if (status == 120) {
					((RewardAdHelper) RoomDataManager.getSessionProvider()).showMessage(activity, null, null);
				}
				return;
			case 0:
				BaseChatRoomActivity chatActivity =
					(BaseChatRoomActivity) activity;
				int mode = BaseChatRoomActivity.STATE_NONE;
				chatActivity.getClass();
				// For kind 0, any nonzero status does nothing.
				if (status == 0) {
					chatActivity.runOnUiThread(new DeferredAction(chatActivity, 1));
				}
		}
	}
}
