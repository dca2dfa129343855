package app.request;

import java.util.Comparator;
import java.util.HashMap;

public final class UnreadCountComparator implements Comparator {
    public final HashMap counts;

    public UnreadCountComparator(HashMap counts) {
        this.counts = counts;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        model.RoomInfo room1 = (model.RoomInfo) o1;
        model.RoomInfo room2 = (model.RoomInfo) o2;
        HashMap counts = this.counts;
        // Rooms with a count sort before rooms without, lower counts first. Ties and two uncounted
        // rooms both give 1. Count values must be Integer.
        if (counts.containsKey(room1.roomId) && (!counts.containsKey(room2.roomId) || ((Integer) counts.get(room1.roomId)).intValue() < ((Integer) counts.get(room2.roomId)).intValue())) {
            return -1;
        }
        return 1;
    }
}
