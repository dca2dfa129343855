package app.chatroom;

/** 判定 int[] 的首元素是否为错误码 710 或 711 */
public final class ErrorCodeMatcher implements kotlin.jvm.functions.Function1<int[], Boolean> {
    @Override
    public final Boolean invoke(int[] payload) {
        // payload must be a non-empty int[]; otherwise the index throws.
        int code = payload[0];
        if (code == 710 || code == 711) return true;
        return false;
    }
}
