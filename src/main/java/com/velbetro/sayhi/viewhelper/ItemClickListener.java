/*
 * Routes a cell click to a static handler chosen by kind: kind 0 goes to
 * SmileyPanel.TabAdapter.onItemClick, and every other kind to the explore grid's
 * AnimAdapter.onItemClick. The holder is kept instead of a position, so the handler reads the
 * current position when the click happens.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter target;
    public final RecyclerView.ViewHolder holder;

    public ItemClickListener(RecyclerView.Adapter l, RecyclerView.ViewHolder h, int kind) {
        this.kind = kind;
        this.target = l;
        this.holder = h;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 -> SmileyPanel.TabAdapter.onItemClick((SmileyPanel.TabAdapter) target, (SmileyPanel.TabViewHolder) holder);
            default -> ExploreAnimListActivity.ExploreAnimFragment.AnimAdapter.onItemClick((ExploreAnimListActivity.ExploreAnimFragment.AnimAdapter) target, (ExploreAnimListActivity.ExploreAnimFragment.AnimViewHolder) holder);
        }
    }
}
