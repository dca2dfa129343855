/*
 * Watches a string live-data value; when it equals the expected string, it shows a long "try
 * later" error toast and dismisses the owning LoadAnimDialog. Any other value is ignored.
 */
package app.callbacks2;

import com.velbetro.sayhi.viewhelper.AnimListActivity;

import live.alohanow.R;

public final class AnimListDismissObserver implements androidx.lifecycle.Observer {

    public final AnimListActivity.LoadAnimDialog owner;
    public final String expected;

    public AnimListDismissObserver(
            AnimListActivity.LoadAnimDialog owner,
            String expected
    ) {
        this.owner = owner;
        this.expected = expected;
    }

    @Override
    public final void onChanged(Object data) {

        String v = (String) data;

        int NO_RESULT = AnimListActivity.LoadAnimDialog.MODE_NONE;
        AnimListActivity.LoadAnimDialog owner = this.owner;

        // Calling equals on expected lets a null value from the live data simply fail the match,
        // but expected itself has to be non-null.
        if (!expected.equals(v)) {
            return;
        }

        app.billing.AppUtils.showLongToast(
                R.string.error_try_later,
                owner.getActivity()
        );

        owner.dismiss();
    }
}
