/*
 * Runs one of two view-model jobs on whatever thread executes it, chosen by kind. Kind 0 saves the
 * given list as the smiley panel's installed list, and any other kind initialises a GifManager
 * with an Application.
 */
package app.callbacks2;

import android.app.Application;

import com.velbetro.sayhi.viewhelper.SmileyPanel;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;

import java.util.ArrayList;

public final class DispatchTask implements Runnable {

    public final int kind;
    public final androidx.lifecycle.AndroidViewModel source;
    public final Object arg;

    /**
     * The arg object must match kind: an ArrayList of strings for 0 and an Application otherwise.
     * A mismatched source or arg throws ClassCastException when run.
     */
    public DispatchTask(androidx.lifecycle.AndroidViewModel source, Object arg, int kind) {
        this.kind = kind;
        this.source = source;
        this.arg = arg;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 0:
                SmileyPanel.SmileyViewModel.saveInstalledList(
                        (SmileyPanel.SmileyViewModel) source,
                        (ArrayList<String>) arg
                );
                break;

            default:
                TenorGifHelper.GifManager.init(
                        (TenorGifHelper.GifManager) source,
                        (Application) arg
                );
                break;
        }
    }
}
