/*
 * Background task chosen by kind. Kind 0 adds a string to the smiley view model's installed list.
 * Any other kind asks TenorGifHelper to load a preview for a GifItem's url.
 */
package app.callbacks2;

import com.velbetro.sayhi.viewhelper.SmileyPanel;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;

public final class TenorGifPreviewTask implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;

    public TenorGifPreviewTask(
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
                SmileyPanel.SmileyViewModel.addInstalled(
                        (SmileyPanel.SmileyViewModel) first,
                        (String) second
                );
                break;

            default:
                // For this branch, first must be a GifItem and second a MutableLiveData holding a
                // String array or nothing. Other types throw ClassCastException.
                TenorGifHelper.GifItem request = (TenorGifHelper.GifItem) first;
                androidx.lifecycle.LiveData tenorRequest = (androidx.lifecycle.MutableLiveData) second;

                int pageSize = TenorGifHelper.Constants.pageSize;

                // The second argument is null when tenorRequest.getValue() returns null. Otherwise it is
                // element 0 of the String[] it returns.
                TenorGifHelper.loadPreview(
                        request.url,
                        tenorRequest.getValue() == null
                                ? null
                                : ((String[]) tenorRequest.getValue())[0]
                );
                break;
        }
    }
}
