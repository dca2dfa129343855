/*
 * Each click builds a new confirmation dialog on the fragment's current activity, with banner, top
 * icon, title and message resources, and shows it at once.
 */
package app.callbacks2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.social.ui.DismissDialogListener;

import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import common.customview.CustomAlertBuilderNew;

import live.alohanow.R;

/**
 * Asks for confirmation before deleting. Yes goes to TenorGifDialogClickListener with the dialog,
 * and no goes to DismissDialogListener.
 */
public final class DeleteClickListener implements View.OnClickListener {
    public final TenorGifViewActivity.TenorGifFragment fragment;

    public DeleteClickListener(TenorGifViewActivity.TenorGifFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        final TenorGifViewActivity.TenorGifFragment f = this.fragment;
        final CustomAlertBuilderNew cbn = new CustomAlertBuilderNew(f.getActivity(), 0)
                .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img)
                .setTopIcon(R.drawable.img_add_request_big);
        final AlertDialog ad = cbn.setMessage(R.string.info_delete_message).setTitle(R.string.delete).show();
        // The button listeners are attached only after show, because both need the AlertDialog
        // that show returns. That same instance is passed to each of them.
        cbn.setOnActionListener(R.string.yes, new TenorGifDialogClickListener(f, ad))
                .setOnActionCancelListener(R.string.no, new DismissDialogListener(1, ad));
    }
}
