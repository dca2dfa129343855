package app.callbacks2;

import androidx.lifecycle.w_2;

import util.Pair2;

import com.velbetro.sayhi.viewhelper.SmileyPanel;

/**
 * Kind 0 forwards a picked smiley to its panel; any other kind posts the text to the target data.
 */
public final class DispatchObserver implements w_2 {

    public final int kind;
    public final Object target;

    public DispatchObserver(Object target, int kind) {

        this.kind = kind;
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void b(Object event) {
        switch (kind) {
            case 0:
                // For kind 0 the event must be a Pair2.
                SmileyPanel.onSmileyPicked((SmileyPanel) target, (Pair2) event);
                break;
            default:
                androidx.lifecycle.v_2 data = (androidx.lifecycle.t_2) target;
                // Publishes a two-element array of the text and an empty string. The event must be
                // a String.
                data.m(new String[]{(String) event, ""});
        }
    }
}
