/*
 * Observes an ArrayList value. On each change it hands the list to the dialog's showList, together
 * with the captured TextView, RecyclerView and check listener.
 */
package common.customview;

import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class MusicListObserver implements Observer {

    public final MusicLocalListDialog dialog;

    public final RecyclerView recyclerView;

    public final MusicLocalListDialog.OnItemCheckedListener listener;

    public final TextView textView;

    /**
     * The constructor takes a MusicCheckedForwarder but stores it as the wider
     * OnItemCheckedListener type that showList receives.
     */
    public MusicListObserver(MusicLocalListDialog musicLocalListDialog, TextView textView, RecyclerView recyclerView, MusicCheckedForwarder onItemCheckedListener) {
        this.dialog = musicLocalListDialog;
        this.textView = textView;
        this.recyclerView = recyclerView;
        this.listener = onItemCheckedListener;
    }

    @Override
    public final void onChanged(Object obj) {
        this.dialog.showList(this.textView, this.recyclerView, this.listener, (ArrayList) obj);
    }
}
