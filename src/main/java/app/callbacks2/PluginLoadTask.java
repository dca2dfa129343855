/*
 * Runnable that passes the stored popup and cache callback to the popup's static word-loading
 * method when run.
 */
package app.callbacks2;

public final class PluginLoadTask implements Runnable {
	public final WordPopup pluginLoader;
	public final WordPopup.WordCallback callback;

	public PluginLoadTask(WordPopup pl, WordCacheCallback cb) {
		this.pluginLoader = pl;
		this.callback = cb;
	}

	@Override
	public final void run() {
		WordPopup.loadWords(pluginLoader, callback);
	}
}
