package app.callbacks2;

import androidx.lifecycle.Observer;

import util.Pair2;

import com.velbetro.sayhi.viewhelper.SmileyPanel;

/**
 * Kind 0 forwards a picked smiley to its panel; any other kind posts the text to the target data.
 */
public final class DispatchObserver implements Observer {

    public final int kind;
    public final Object target;

    public DispatchObserver(Object target, int kind) {

        this.kind = kind;
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onChanged(Object event) {
        switch (kind) {
            case 0:
                // For kind 0 the event must be a Pair2.
                ((SmileyPanel) target).onSmileyPicked((Pair2) event);
                break;
            default:
                androidx.lifecycle.MutableLiveData data = (androidx.lifecycle.MutableLiveData) target;
                // Publishes a two-element array of the text and an empty string. The event must be
                // a String.
                data.postValue(new String[]{(String) event, ""});
        }
    }
}
