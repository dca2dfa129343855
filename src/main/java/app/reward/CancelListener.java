/*
 * Dialog cancel listener with an empty callback, so cancelling adds no work.
 */
package app.reward;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {

    public CancelListener() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
