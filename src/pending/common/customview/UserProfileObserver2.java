/*
 * Observes a value and routes it, with a stored view and extra object, to a gift-history count
 * handler or to a profile block-state handler. The handler is chosen by the index fixed at
 * construction.
 */
package common.customview;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

public final class UserProfileObserver2 implements Observer {

    public final int index;
    public final Object target;
    public final View view;
    public final Object extra;

    public UserProfileObserver2(Object obj, View view, Object obj3, int i) {
        this.index = i;
        this.target = obj;
        this.view = view;
        this.extra = obj3;
    }

    @Override
    public final void onChanged(Object obj) {
        Object obj2 = this.extra;
        View anchor = this.view;
        Object obj4 = this.target;
        switch (this.index) {
            case 0:
                GiftHistoryDialog.onCountChanged((int[]) obj4, (ViewPager2) anchor, (TextView) obj2, obj);
                break;
            // Any index but 0 casts target to UserProfileDialog and the view to a Button. Both
            // extra and the observed value are cast to String.
            default:
                ((UserProfileDialog) obj4).onBlockStateChanged((Button) anchor, (String) obj2, (String) obj);
                break;
        }
    }
}
