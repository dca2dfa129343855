package app.chatroom;

import android.widget.TextView;

import androidx.lifecycle.w_2;

import app.room.RoomInfo2;

public final class PreviewTextObserver implements w_2{
    public final TextView nameView;
    public final TextView infoView;
    public PreviewTextObserver(TextView nameView, TextView infoView) {
        this.nameView = nameView;
        this.infoView = infoView;
    }

    @Override
    public void b(Object info) {
        // The payload must be a RoomInfo2. Its userCount goes to nameView and its message to
        // infoView.
        RoomInfo2 info2 = (RoomInfo2)info;
        // String.valueOf stops setText(int) from treating the count as a resource id.
        String people = String.valueOf(info2.userCount);
        nameView.setText(people);
        String msg = info2.message;
        infoView.setText(msg);
    }
}
