/*
 * Adapts a LiveData Observer to one of two actions chosen by kind. Kind 0 forwards each observed
 * list to SmileyPanel.updatePage with the stored page adapter. Any other kind shows a short error
 * toast on the stored AnimListActivity when the observed string equals the stored one.
 */
package com.velbetro.sayhi.viewhelper;

import androidx.lifecycle.Observer;

import app.billing.AppUtils;

import java.util.ArrayList;

import live.alohanow.R;

public final class ErrorToastObserver implements Observer {
    public final int kind;
    public final Object first;
    public final Object second;

    public ErrorToastObserver(int kind, Object first, Object second) {
        this.kind = kind;

        this.first = first;
        this.second = second;
    }

    @Override
    public void onChanged(Object value) {

        switch (kind) {
            case 0 -> ((SmileyPanel) first).updatePage(
                    (SmileyPanel.PageAdapter) second,
                    (ArrayList) value);
            default -> {
                final AnimListActivity aa = (AnimListActivity) first;
                final String message = (String) second;
                final String id = (String) value;
                // A null observed value shows no toast, but the stored string must be non-null.
                if (message.equals(id)) {
                    AppUtils.showShortToast(R.string.error_try_later, aa);
                }

            }
        }


    }
}
