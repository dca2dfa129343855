package app.callbacks2;

import android.database.Cursor;

import androidx.lifecycle.Observer;

import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;

import java.util.ArrayList;

public final class ListObserver implements Observer {
    public final Object target;
    public final int kind;
    public ListObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public void onChanged(Object list) {
        // The Observer is raw, so the casts fix the types. Kind 0 needs an AnimAdapter and an
        // ArrayList, and any other kind a CursorHost and a Cursor.
        switch (kind) {
            case 0:
                ((ExploreAnimListActivity.ExploreAnimFragment.AnimAdapter) target).updateList((ArrayList) list);
                return;
            default:
                app.data.CursorHost.onCursorChanged((app.data.CursorHost) this.target, (Cursor) list);
                return;
        }
    }

}
