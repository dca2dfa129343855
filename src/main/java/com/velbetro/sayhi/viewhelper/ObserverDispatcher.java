/*
 * Adapts a LiveData Observer to one of two actions chosen by kind, casting the three stored
 * objects to match. Kind 0 passes each observed list to SmileyPanel.onTabListChanged with the
 * stored view model and tab adapter. Any other kind takes each observed AnimationLoader and
 * installs a new AnimListActivity.AnimAdapter on the stored RecyclerView.
 */
package com.velbetro.sayhi.viewhelper;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AnimationLoader;

import java.util.ArrayList;

public final class ObserverDispatcher implements Observer {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ObserverDispatcher(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void onChanged(Object value) {

        switch (kind) {
            case 0 -> ((SmileyPanel) first).onTabListChanged(
                    (SmileyPanel.SmileyViewModel) second,
                    (SmileyPanel.TabAdapter) third,
                    (ArrayList) value);
            default -> {
                final AnimListActivity act = (AnimListActivity) first;
                final RecyclerView rv = (RecyclerView) second;
                final AnimListActivity.AnimAdapter.AnimSelectListener listener =
                        (AnimListActivity.AnimAdapter.AnimSelectListener) third;
                final AnimationLoader loader = (AnimationLoader) value;
                // A new adapter is built for every emission, so the whole list is rebound whenever
                // the loader value changes.
                final AnimListActivity.AnimAdapter adapter = new AnimListActivity.AnimAdapter(act, loader, listener);
                rv.setAdapter(adapter);


            }

        }


    }
}
