package com.velbetro.sayhi;

import callback.UpdateCallback;

/**
 * No-op listener for fire-and-forget update requests.
 */
final class EmptyUpdateListener implements UpdateCallback {

	@Override
	public final void onUpdate(int code, Object message) {
		// intentionally empty
	}

	/**
	 * Pass this where a listener must not be null but the result is not needed.
	 */
	public EmptyUpdateListener() {}

}
