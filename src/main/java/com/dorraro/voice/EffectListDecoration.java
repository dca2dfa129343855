package com.dorraro.voice;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import live.alohanow.chatroom.R;

/**
 * Gap between the tiles of the horizontal effect list, the same width as the seat spacing.
 */
final class EffectListDecoration extends RecyclerView.ItemDecoration {

    @Override
    public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                                     final RecyclerView.State state) {
        final int spacing = parent.getResources().getDimensionPixelSize(R.dimen.item_seat_spacing);
        outRect.set(spacing, 0, spacing, 0);
    }
}
