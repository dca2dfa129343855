/*
 * Feeds observed GIF lists into a GifAdapter and shows or hides an empty-state TextView.
 */
package app.callbacks2;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

import java.util.ArrayList;

import live.alohanow.R;

public final class TenorGifDataObserver
        implements
        Observer<ArrayList> {

    public final TenorGifHelper.GifAdapter helperListener;
    public final TextView emptyView;

    public TenorGifDataObserver(TenorGifHelper.GifAdapter helper, TextView emptyView) {
        helperListener = helper;
        this.emptyView = emptyView;
    }

    @Override
    public void onChanged(ArrayList data) {
        // A null list and an empty list both count as no data. The adapter then gets a fresh empty
        // list, which clears earlier items, and the empty view shows the no-data message.
        if (data != null && data.size() != 0) {
            emptyView.setVisibility(View.GONE);
            helperListener.updateData(data);
        } else {
            helperListener.updateData(new ArrayList<>());
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.error_no_data);
        }

    }
}
