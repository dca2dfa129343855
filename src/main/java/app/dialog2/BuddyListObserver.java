/*
 * Bridges the picker's LiveData to its RecyclerView: each list that loadBuddies posts reaches
 * onChanged on the main thread and replaces the adapter's contents whole.
 */
package app.dialog2;

import androidx.lifecycle.Observer;

import app.dialog2.Dialogs.BuddyPickerFragment;
import app.dialog2.Dialogs.BuddyPickerFragment.BuddyAdapter;
import app.effect.UserProfile;

import java.util.ArrayList;

public final class BuddyListObserver implements Observer<ArrayList<UserProfile>> {

    public final BuddyAdapter adapter;

    public BuddyListObserver(BuddyAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged(ArrayList<UserProfile> users) {
        final int firstSelect = BuddyPickerFragment.DEFAULT_INDEX;
        adapter.setBuddies(users);
    }
}
