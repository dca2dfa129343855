/*
 * Stateless Kotlin function that maps a RoomSearchDialog.DataLoaderHelper to the result of
 * RoomSearchDialog.getLoadStatus.
 */
package common.customview;

import kotlin.jvm.functions.Function1;

public final class RoomSearchNameMapper implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return RoomSearchDialog.getLoadStatus((RoomSearchDialog.DataLoaderHelper) obj);
    }
}
