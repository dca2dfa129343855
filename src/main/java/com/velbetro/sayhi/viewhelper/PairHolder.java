/*
 * Keeps two untyped final references and implements both GifLoadListener and WordCacheListener, so
 * one object can be registered in either role.
 */
package com.velbetro.sayhi.viewhelper;

import app.callbacks2.WordPopup;

public final class PairHolder implements TenorGifHelper.GifLoadListener, WordPopup.WordCache.WordCacheListener {
    public final Object first;
    public final Object second;

    public PairHolder(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

}
