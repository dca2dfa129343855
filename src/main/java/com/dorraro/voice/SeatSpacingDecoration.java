/*
 * Adds fixed pixel spacing around each cell of the seat grid.
 */
package com.dorraro.voice;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class SeatSpacingDecoration extends RecyclerView.ItemDecoration {
    final int spacing;

    SeatSpacingDecoration(final int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(
            final Rect outRect,
            final View view,
            final RecyclerView parent,
            final RecyclerView.State state
    ) {
        super.getItemOffsets(outRect, view, parent, state);
        final int spacing = this.spacing;
        // Left, right and bottom get the spacing and the top gets none, so neighbouring cells sit
        // 2×spacing apart sideways and rows sit spacing apart; with 6 px that is 12 px and 6 px.
        outRect.set(spacing, 0, spacing, spacing);
    }
}
