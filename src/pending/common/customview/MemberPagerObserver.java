/*
 * Observes a String value and passes it to MemberListDialog.onUserDataChanged, together with the
 * key and pager adapter captured at construction.
 */
package common.customview;

import androidx.lifecycle.Observer;

public final class MemberPagerObserver implements Observer {
    public final String key;

    public final MemberListDialog.PagerAdapter pagerAdapter;

    public MemberPagerObserver(MemberListDialog.PagerAdapter pagerAdapter, String str) {
        this.key = str;
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public final void onChanged(Object obj) {
        MemberListDialog.onUserDataChanged(this.key, this.pagerAdapter, (String) obj);
    }
}
