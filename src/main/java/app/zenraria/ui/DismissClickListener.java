/*
 * Dismisses the ZenraRiaProfileDialog it holds, whichever view raised the click.
 */
package app.zenraria.ui;

import android.view.View;

import com.renlevik.plugin.zenraria.ZenraRiaProfileDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final ZenraRiaProfileDialog fragment;

    public DismissClickListener(ZenraRiaProfileDialog zenraRiaProfileDialog) {
        this.fragment = zenraRiaProfileDialog;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.dismiss();
    }
}
