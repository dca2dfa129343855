package function;

import android.database.sqlite.SQLiteCursor;

import result.ResultCallback;

public interface CursorQuery<P1, P2, P3, P4, R> extends ResultCallback<R> {
    /**
     * Arguments are untyped Objects, so implementations must cast them.
     */
    SQLiteCursor query(Object first, Object second, Object third, Object fourth);
}
