package app.chatroom;

/** 判定 int[] 的首元素是否为错误码 710 或 711 */
public final class ErrorCodeMatcher implements tc.l_2 {
    @Override
    public final Object invoke(Object payload) {
        // payload must be a non-empty int[]; otherwise the cast or the index throws.
        int code = ((int[]) payload)[0];
        if (code == 710 || code == 711) return true;
        return false;
    }
}
