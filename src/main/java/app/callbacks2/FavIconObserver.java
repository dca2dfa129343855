/*
 * Observes a Pair2 event about favourite state. When both halves are present it enables the
 * favourite button and picks the on or off icon. Otherwise it shows a short error toast on the
 * fragment's activity and leaves the button as it was.
 */
package app.callbacks2;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.billing.AppUtils;
import util.Pair2;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import live.alohanow.R;

public final class FavIconObserver implements Observer {

    public final TenorGifViewActivity.TenorGifFragment fragment;
    public final ImageView favButton;

    public FavIconObserver(TenorGifViewActivity.TenorGifFragment fragment, ImageView favButton) {
        this.fragment = fragment;
        this.favButton = favButton;
    }

    @Override
    public final void onChanged(Object event) {
        final Pair2 e1 = (Pair2) event;
        final Fragment f = fragment;
        if (e1.first != null && e1.second != null) {
            final ImageView imageView = this.favButton;
            imageView.setEnabled(true);
            // A favoriteId of zero or more selects the on icon and any negative id selects the off
            // icon: 0 gives on, -1 gives off.
            if (((TenorGifHelper.FavoriteState) e1.second).favoriteId >= 0L) {
                imageView.setImageResource(R.drawable.gif_bt_fav_on);
            } else {
                imageView.setImageResource(R.drawable.gif_bt_fav_off);
            }
        } else {
            AppUtils.showShortToast(R.string.error_try_later, f.getActivity());
        }
    }
}
