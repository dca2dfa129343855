/*
 * Routes a click to a static handler chosen by kind. Kind 0 opens the item menu through
 * AnimListActivity.AnimAdapter.showItemMenu, and every other kind goes to
 * SmileySettingsActivity.SmileyAdapter.onItemClick. Target and holder are cast for that kind, so a
 * mismatched pair throws ClassCastException on click.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import live.alohanow.SmileySettingsActivity;

public final class RecyclerClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter target;
    public final RecyclerView.ViewHolder holder;

    public RecyclerClickListener(RecyclerView.Adapter l, RecyclerView.ViewHolder h, int kind) {
        this.kind = kind;
        this.target = l;
        this.holder = h;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 -> AnimListActivity.AnimAdapter.showItemMenu((AnimListActivity.AnimAdapter) target, (AnimListActivity.AnimViewHolder) holder);
            default -> SmileySettingsActivity.SmileyAdapter.onItemClick((SmileySettingsActivity.SmileyAdapter) target, (SmileySettingsActivity.SmileyViewHolder) holder);
        }
    }
}
