/*
 * Casts each LiveData value to RoomInfo2 and passes it, with the activity it was built for, to
 * FloatingChatRoomController.bindRoomInfo, which ignores null values.
 */
package floatingoverlay;

import android.app.Activity;

import androidx.lifecycle.Observer;

import model.RoomInfo2;

public final class RoomInfoObserver implements Observer {
    public final FloatingChatRoomController room;
    public final Activity activity;
    public RoomInfoObserver(FloatingChatRoomController room, Activity activity) {
        this.room = room;
        this.activity = activity;
    }
    @Override
    public final void onChanged(Object value) {
        RoomInfo2 info = (RoomInfo2) value;
        FloatingChatRoomController.bindRoomInfo(room, activity, info);
    }
}
