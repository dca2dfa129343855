package app.callbacks2;

import android.graphics.drawable.AnimationDrawable;

import app.billing.AnimationLoader;
import util.Pair2;

/**
 * Loads the animation for a key of the form prefix_name from the package com.renlevik.plugin.prefix.
 * On failure it reports a null drawable. A key without '_' returns without calling the callback.
 */
final class PluginDrawableLoader implements Runnable {
	final WordPopup loader;
	final String pluginName;
	final WordPopup.WordCallback callback;

	PluginDrawableLoader(WordPopup l, String p, WordPopup.WordCallback cb) {
		this.loader = l;
		this.pluginName = p;
		this.callback = cb;
	}

	@Override
	public final void run() {
		AnimationDrawable d = null;
		String key = pluginName;
		try {
			int pos = key.indexOf('_');
			if (pos == -1) return;
			// the key's prefix before '_' names the plugin package
			String plugin = "com.renlevik.plugin." + key.substring(0, pos);
			InputBridge bridge = (InputBridge) WordPopup.getWordSource(loader);
			AnimationLoader loader = new AnimationLoader(GiftInputPanel.getActivity(bridge.panel), plugin);
			loader.load();
			d = loader.getAnimationDrawable(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Pair2<String, AnimationDrawable> result = new Pair2<>(key, d);
		callback.onResult(result);
	}
}
