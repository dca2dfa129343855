package common.customview;

import function.l_2;

/**
 * Stateless. Takes the same input as RoomSearchMapper but returns getLoadStatus.
 */
public final class RoomSearchNameMapper implements l_2 {
    @Override
    public final Object invoke(Object obj) {
        return RoomSearchDialog.getLoadStatus((RoomSearchDialog.DataLoaderHelper) obj);
    }
}
