/*
 * Stateless Kotlin function that maps a RoomSearchDialog.DataLoaderHelper to the result of
 * RoomSearchDialog.getLiveData.
 */
package common.customview;

import kotlin.jvm.functions.Function1;

public final class RoomSearchMapper implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return RoomSearchDialog.getLiveData((RoomSearchDialog.DataLoaderHelper) obj);
    }
}
