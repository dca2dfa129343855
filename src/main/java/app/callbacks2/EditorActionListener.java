package app.callbacks2;

import android.view.KeyEvent;
import android.widget.TextView;

import com.velbetro.sayhi.viewhelper.SmileyPanel;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final SmileyPanel helper;

    public EditorActionListener(SmileyPanel helper) {
        this.helper = helper;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The returned value tells the view whether the action was consumed. The key event is not
        // used.
        return helper.onEditorAction(v, actionId);
    }
}
