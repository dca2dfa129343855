/*
 * Forwards a click on an item view to the word adapter's static handler, passing the adapter and
 * view holder captured at construction.
 */
package app.callbacks2;

import android.view.View;

public final class PanelClickListener implements View.OnClickListener {
    public final WordPopup.WordAdapter owner;
    public final WordPopup.WordViewHolder action;

    public PanelClickListener(WordPopup.WordAdapter aa, WordPopup.WordViewHolder h) {
        this.owner = aa;
        this.action = h;
    }

    @Override
    public final void onClick(View v) {
        WordPopup.WordAdapter.onItemClicked(owner, action);
    }
}
