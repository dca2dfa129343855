/*
 * Turns one View.OnClickListener class into three different click behaviours, chosen by the code
 * stored at construction. The popup case runs the wrapped listener and then closes the popup. The
 * adapter case hands off to the favourites adapter's static remove handler. The default case
 * copies the first text of the current item, but only for VIP users.
 */
package com.renlevik.plugin.zenraria;

import android.view.View;
import android.widget.PopupWindow;

import app.billing.AppUtils;

import com.velbetro.sayhi.ChatHelper;

import live.alohanow.R;

/**
 * Click handler whose target and extra are cast according to action: 1 takes a listener and a
 * PopupWindow, 0 an adapter and view holder, and any other value a ZenraRiaFragment2 and its item
 * holder. A mismatched pair throws ClassCastException on click.
 */
public final class ClickActionListener implements View.OnClickListener {
    /**
     * Fixed at construction and chooses the branch in onClick for every click.
     */
    public final int action;
    public final Object target;
    public final Object extra;

    public ClickActionListener(final int action, final Object target, final Object extra) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void onClick(final View v) {
        switch (this.action) {
            case 1:
                // The popup is cast first, so a wrong extra type fails before the wrapped listener
                // runs. The popup is dismissed only after the forwarded click returns.
                final PopupWindow pw = (PopupWindow) extra;
                ((View.OnClickListener) target).onClick(v);
                pw.dismiss();
                return;
            case 0:
                FavouriteDialogFragment.FavouriteAdapter.onRemoveClick(
                        (FavouriteDialogFragment.FavouriteAdapter) target,
                        (FavouriteDialogFragment.FavouriteViewHolder) extra);
                return;
            default: {
                final ZenraRiaFragment2 tmf = (ZenraRiaFragment2) target;
                // Only getValue is read here, so the wider LiveData type is enough.
                final androidx.lifecycle.LiveData<ZenraRiaFragment2.ZenraRiaItem> to = (androidx.lifecycle.MutableLiveData<ZenraRiaFragment2.ZenraRiaItem>) extra;
                // Non-VIP users get a toast and the VIP dialog, and nothing is copied.
                if (!ChatHelper.isVipActive(tmf.getContext())) {
                    AppUtils.showShortToast(R.string.vip_only, tmf.getActivity());
                    ZenraRiaHelper.showPointsDialog(tmf.getActivity());
                    return;
                }
                final ZenraRiaFragment2.ZenraRiaItem vmi = to.getValue();
                // With no item posted yet, or an item without texts, the click does nothing.
                if (vmi == null || vmi.texts == null) {
                    return;
                }
                final String msg = vmi.texts[0];
                ChatHelper.copyToClipboard(tmf.getActivity(), msg);
                return;
            }
        }


    }
}
