/*
 * Forwards touch events on a smiley item to the adapter's static onItemTouch together with that
 * item's holder.
 */
package live.alohanow;

import android.view.MotionEvent;
import android.view.View;

public final class SmileyTouchListener implements View.OnTouchListener {
    public final SmileySettingsActivity.SmileyAdapter owner;
    public final SmileySettingsActivity.SmileyViewHolder item;

    public SmileyTouchListener(SmileySettingsActivity.SmileyAdapter owner, SmileySettingsActivity.SmileyViewHolder item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns the adapter's result, so true consumes the touch and false lets the view handle
        // it.
        return SmileySettingsActivity.SmileyAdapter.onItemTouch(owner, item, motionEvent);
    }
}
