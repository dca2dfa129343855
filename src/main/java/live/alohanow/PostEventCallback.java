/*
 * UpdateCallback that, on code 0 only, posts an IntValue of 2 to the default EventBus, and ignores
 * every other code.
 */
package live.alohanow;

import app.billing.IntValue;
import org.greenrobot.eventbus.EventBus;
import callback.UpdateCallback;

final class PostEventCallback implements UpdateCallback {
	@Override
	public final void onUpdate(int code, Object obj) { if (code == 0) { EventBus.getDefault().post(new IntValue(2)); } }

	public PostEventCallback() {}
}
