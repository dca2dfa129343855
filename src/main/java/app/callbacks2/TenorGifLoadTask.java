/*
 * Background task chosen by kind. Kind 0 adds a string to the smiley view model's recent list. Any
 * other kind fetches GIF JSON for a string pair and posts the outcome to a MutableLiveData.
 */
package app.callbacks2;

import com.velbetro.sayhi.viewhelper.SmileyPanel;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;

import org.json.JSONObject;

public final class TenorGifLoadTask implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;

    public TenorGifLoadTask(
            int kind,
            Object first,
            Object second
    ) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 0:
                SmileyPanel.SmileyViewModel.addRecent(
                        (SmileyPanel.SmileyViewModel) first,
                        (String) second
                );
                break;

            default:
                String[] pair = (String[]) first;
                androidx.lifecycle.MutableLiveData liveData = (androidx.lifecycle.MutableLiveData) second;

                int pageSize = TenorGifHelper.Constants.pageSize;

                // Both pair[0] and pair[1] go to fetchGifJson, and pair[0] is also kept in the
                // result. A null reply still posts a GifResult built from pair[0] alone, so
                // observers always receive a value. postValue allows this to run off the main
                // thread.
                JSONObject json = TenorGifHelper.fetchGifJson(pair[0], pair[1]);

                if (json != null) {
                    liveData.postValue(new TenorGifHelper.GifResult(pair[0], json));
                } else {
                    liveData.postValue(new TenorGifHelper.GifResult(pair[0]));
                }
                break;
        }
    }
}
