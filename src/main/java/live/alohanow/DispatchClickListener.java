/*
 * Routes a click to one of two static handlers chosen by the action code, passing the stored
 * delegate and payload cast to that handler's types.
 */
package live.alohanow;

import android.view.View;

import adapters.ClickTarget;

public final class DispatchClickListener implements View.OnClickListener {
    public final int action;
    public final View.OnClickListener delegate;
    public final Object payload;

    public DispatchClickListener(View.OnClickListener delegate, Object payload,
                                 int action) {
        this.action = action;
        this.delegate = delegate;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 goes to the smiley adapter and any other value to the main page menu; delegate
        // and payload must match that choice or the casts throw ClassCastException.
        switch (action) {
            case 0:
                SmileySettingsActivity.SmileyAdapter.onItemClick(
                        (SmileySettingsActivity.SmileyAdapter) delegate,
                        (SmileySettingsActivity.SmileyViewHolder) payload);
                break;
            default:
                MainPageController.showMenuFor(
                        (MainPageController) delegate,
                        (ClickTarget) payload);
                break;
        }
    }
}
