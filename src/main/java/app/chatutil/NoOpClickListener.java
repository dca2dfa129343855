package app.chatutil;

import android.content.DialogInterface;

/**
 * Holds no state, so a single instance can serve any number of dialogs.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface d, int which) {
        // the dialog closes by itself; nothing else to do
    }
}
