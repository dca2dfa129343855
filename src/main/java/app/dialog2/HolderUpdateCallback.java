/*
 * Moves an update result from a background thread onto the owner dialog's activity UI thread,
 * where UiUpdateRunnable applies it and shows a toast.
 */
package app.dialog2;

import callback.UpdateCallback;

public final class HolderUpdateCallback implements UpdateCallback {
    public final FriendOptionsDialog.ItemClickListener holder;

    public HolderUpdateCallback(FriendOptionsDialog.ItemClickListener holder) {
        this.holder = holder;
    }

    @Override
    public final void onUpdate(int code, Object newObj) {
        FriendOptionsDialog.getActivity(holder.owner).runOnUiThread(
                new UiUpdateRunnable(holder, code, newObj));
    }

}
