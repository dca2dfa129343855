/*
 * Watches a LiveData that carries an int array and copies its second element into the target
 * ViewGroup's bottom margin.
 */
package app.zenraria.ui;

import android.view.ViewGroup;

import com.renlevik.plugin.zenraria.ZenraRiaFragment2;

public final class BottomMarginObserver implements androidx.lifecycle.Observer {
    public final ViewGroup target;

    public BottomMarginObserver(ViewGroup viewGroup) {
        this.target = viewGroup;
    }

    @Override
    public final void onChanged(Object obj) {
        int[] iArr = (int[]) obj;
        int i = ZenraRiaFragment2.DEFAULT_VALUE;
        ViewGroup viewGroup = this.target;
        // The parent layout must supply MarginLayoutParams, or the cast throws; reassigning the
        // params triggers a new layout with the new margin.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
        marginLayoutParams.bottomMargin = iArr[1];
        viewGroup.setLayoutParams(marginLayoutParams);
    }
}
