/*
 * Helpers that turn resource ids into entry names for logging, returning fixed placeholders for
 * unset ids or failed lookups.
 */
package resourcenames;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

@SuppressLint("LogConditional")
public final class ResourceNames {

    public static void logCallerMethod() {
        // Index 0 is this method's own frame, so index 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getFileName();
        int lineNumber = caller.getLineNumber();
        String methodName = caller.getMethodName();
    }

    public static void logCallerLine() {
        // 获取当前线程的堆栈跟踪
        StackTraceElement caller = new Throwable().getStackTrace()[1]; // [1] 表示调用者

        String className = caller.getFileName();
        int lineNumber = caller.getLineNumber();
    }

    public static String resourceName(Context context, int id) {
        try {
            // An id of -1 gives UNKNOWN; an id with no entry throws and gives, for example, ?5 for
            // id 5.
            return  id != -1 ? context.getResources().getResourceEntryName(id) : "UNKNOWN";
        } catch (Exception e) {
            return "?" + id;
        }
    }

    public static String viewIdName(View view) {
        try {
            // A view without an id, or whose id has no entry, falls through to UNKNOWN.
            return view.getContext().getResources().getResourceEntryName(view.getId());
        } catch (Exception ignore) {
        }
        return "UNKNOWN";
    }

    public static String layoutIdName(int id, MotionLayout ml) {
        // Unlike the helpers above, this one catches nothing, so an id with no resource entry
        // throws.
        return id == -1 ? "UNDEFINED" : ml.getContext().getResources().getResourceEntryName(id);
    }
}
