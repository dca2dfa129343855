/*
 * Shows a short picture-saved toast through the MessageDialog's activity when the image save
 * reports back, ignoring the code and object it receives.
 */
package app.dialog2;

import app.billing.AppUtils;
import callback.UpdateCallback;

import live.alohanow.R;

final class PicSavedCallback implements UpdateCallback {
    final MessageDialog dialog;

    PicSavedCallback(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onUpdate(int code, Object obj) {
        AppUtils.showShortToast(R.string.pic_saved,
                MessageDialog.getActivity(dialog)
        );
    }
}
