package ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of a prompt card in the chat list (ChatAdapter fills them, PromptCard binds them). */
public final class PromptViewHolder {
    public int position;
    /** The id of the latest image request, so that a late answer for another card is dropped. */
    public int requestTag;
    public ViewGroup container;
    public TextView timeView;
    public TextView titleText;
    public TextView subtitleText;
    public TextView descriptionText;
    public TextView actionText;
    public ImageView imageView;
    public View actionIcon;
}
