/*
 * Sends a tap on an effect tile to the preview list's static handler, together with the adapter
 * and the tile's holder.
 */
package com.dorraro.voice;

import android.view.View;

/**
 * Click on an effect tile of the preview list.
 */
final class EffectClickListener implements View.OnClickListener {
    final RoomEffectPreviewActivity.EffectListAdapter adapter;
    final RoomEffectPreviewActivity.EffectViewHolder holder;

    EffectClickListener(RoomEffectPreviewActivity.EffectListAdapter adapter, RoomEffectPreviewActivity.EffectViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // The holder is passed along instead of a position, so the handler can read the tile's
        // position at click time.
        RoomEffectPreviewActivity.EffectListAdapter.onItemClicked(adapter, holder);
    }
}
