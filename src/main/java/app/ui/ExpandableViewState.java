/*
 * Keeps an expanded flag and an expanded-component hint for a view and round-trips them through a
 * Bundle. saveState writes both values under fixed keys. restoreState reads them back and, when
 * the view comes back expanded inside a CoordinatorLayout, tells the layout so that views
 * depending on it are updated.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

public final class ExpandableViewState {
    private final View view;

    /**
     * restoreState is the only method that changes the expanded flag and the hint; until it runs
     * they are false and 0.
     */
    private boolean expanded;

    private int expandedComponentIdHint;

    public ExpandableViewState(ExpandableWidget expandableView) {
        this.expanded = false;
        this.expandedComponentIdHint = 0;
        // Every ExpandableWidget passed in must also be a View, or this cast throws
        // ClassCastException.
        this.view = (View) expandableView;
    }

    public final int getExpandedComponentIdHint() {
        return this.expandedComponentIdHint;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    public final void restoreState(Bundle bundle) {
        // Missing keys fall back to false and 0, so an empty Bundle restores the collapsed state.
        this.expanded = bundle.getBoolean("expanded", false);
        this.expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);
        // A collapsed state, or a parent that is not a CoordinatorLayout, needs no notification.
        if (this.expanded) {
            View view = this.view;
            ViewParent parent = view.getParent();
            if (parent instanceof CoordinatorLayout) {
                ((CoordinatorLayout) parent).dispatchDependentViewsChanged(view);
                return;
            }
        }
    }

    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", this.expanded);
        bundle.putInt("expandedComponentIdHint", this.expandedComponentIdHint);
        return bundle;
    }
}
