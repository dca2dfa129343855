/*
 * Hands whatever the word loader returns to WordCache.onWordsLoaded for the cache given at
 * construction.
 */
package app.callbacks2;

public final class WordCacheCallback implements WordPopup.WordCallback {

    public final WordPopup.WordCache cache;
    public WordCacheCallback(WordPopup.WordCache cache) {
        this.cache = cache;
    }


    @Override
    public final void onResult(Object object) {
        WordPopup.WordCache.onWordsLoaded(this.cache, object);
    }
}
