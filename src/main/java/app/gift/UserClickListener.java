/*
 * Click listener for one row of the recipient popup; it forwards its adapter and view holder to
 * GiftUserAdapter.onUserClick, where the row's current position is resolved.
 */
package app.gift;

import android.view.View;

public final class UserClickListener implements View.OnClickListener {
    public final GiftDialog.GiftUserAdapter adapter;
    public final GiftDialog.GiftUserAdapter.UserViewHolder holder;

    public UserClickListener(GiftDialog.GiftUserAdapter adapter, GiftDialog.GiftUserAdapter.UserViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        GiftDialog.GiftUserAdapter.onUserClick(adapter, holder);
    }
}
