package app.callbacks2;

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
        // ArrayList.
        switch (kind) {
            case 0:
                ((ExploreAnimListActivity.ExploreAnimFragment.AnimAdapter) target).updateList((ArrayList) list);
                return;
            default:
                // No caller builds this listener with another kind.
                return;
        }
    }

}
