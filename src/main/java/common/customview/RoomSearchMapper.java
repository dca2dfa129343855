package common.customview;

import function.l_2;

/**
 * Stateless. Maps a DataLoaderHelper to the result of getLiveData.
 */
public final class RoomSearchMapper implements l_2 {
    @Override
    public final Object invoke(Object obj) {
        return RoomSearchDialog.getLiveData((RoomSearchDialog.DataLoaderHelper) obj);
    }
}
