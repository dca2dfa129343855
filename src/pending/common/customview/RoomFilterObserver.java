/*
 * Observes an array value and routes it by the index fixed at construction. Index 0 sends a long
 * array to ChatRoomDailyDialog.showRewardAnim. Any other index sends a boolean array, with the
 * stored TextView, to the room search filter handler.
 */
package common.customview;

import android.widget.TextView;

import androidx.lifecycle.Observer;

public final class RoomFilterObserver implements Observer {

    public final Object target;

    public final int index;

    public RoomFilterObserver(Object obj, int i) {
        this.index = i;
        this.target = obj;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.index) {
            case 0:
                ChatRoomDailyDialog chatRoomDailyDialog = (ChatRoomDailyDialog) this.target;
                ChatRoomDailyDialog.showRewardAnim(chatRoomDailyDialog, (long[]) obj);
                break;
            default:
                RoomSearchDialog.onFilterStateChanged((TextView) this.target, (boolean[]) obj);
                break;
        }
    }
}
