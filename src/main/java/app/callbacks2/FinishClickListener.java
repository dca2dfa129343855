/*
 * Click handler that finishes whichever activity hosts the fragment when the click happens.
 */
package app.callbacks2;

import android.view.View;

import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

public final class FinishClickListener implements View.OnClickListener {
    public final TenorGifViewActivity.TenorGifFragment fragment;

    public FinishClickListener(TenorGifViewActivity.TenorGifFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.getActivity().finish();
    }
}
