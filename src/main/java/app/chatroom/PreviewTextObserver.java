/*
 * Shows each posted RoomInfo2 in two text views: the user count in the first and the status string
 * in the second.
 */
package app.chatroom;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import model.RoomInfo2;

public final class PreviewTextObserver implements Observer{
    public final TextView nameView;
    public final TextView infoView;
    public PreviewTextObserver(TextView nameView, TextView infoView) {
        this.nameView = nameView;
        this.infoView = infoView;
    }

    @Override
    public void onChanged(Object info) {
        RoomInfo2 info2 = (RoomInfo2)info;
        // String.valueOf turns the count into text before setText, e.g. 12 becomes "12".
        String people = String.valueOf(info2.userCount);
        nameView.setText(people);
        String msg = info2.status;
        infoView.setText(msg);
    }
}
