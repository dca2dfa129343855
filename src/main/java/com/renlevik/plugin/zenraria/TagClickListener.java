/*
 * One click listener class shared by two screens; target is cast according to kind at click time,
 * so a wrong pairing throws ClassCastException on the first click.
 */
package com.renlevik.plugin.zenraria;

import android.view.View;

/**
 * kind 0 toggles a favourite row's expansion. Any other kind dismisses a ZenraRiaProfileDialog.
 */
public final class TagClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public TagClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                final FavouriteDialogFragment.FavouriteViewHolder holder = (FavouriteDialogFragment.FavouriteViewHolder) this.target;
                // A holder that is no longer bound reports -1 and ignores the click, so a row
                // being removed doesn't toggle.
                if (holder.getBindingAdapterPosition() >= 0) {
                    holder.expandableGroup.toggle();
                }
                return;
            default:
                final ZenraRiaProfileDialog dlg = (ZenraRiaProfileDialog) this.target;
                final int currentIndex = ZenraRiaProfileDialog.defaultIndex;
                dlg.dismiss();
        }


    }
}
