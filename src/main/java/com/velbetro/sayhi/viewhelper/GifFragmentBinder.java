/*
 * Stores a fragment, a GifPanelHost callback and an index as final fields so it can serve as a
 * GifSlotListener; it declares no methods of its own.
 */
package com.velbetro.sayhi.viewhelper;

import androidx.fragment.app.Fragment;

public final class GifFragmentBinder implements TenorGifHelper.GifSlotListener {

    public final Fragment fragment;
    public final TenorGifHelper.GifPanelHost callback;
    public final int index;

    public GifFragmentBinder(Fragment fragment, TenorGifHelper.GifPanelHost callback, int index) {
        this.fragment = fragment;
        this.callback = callback;
        this.index = index;
    }
}
