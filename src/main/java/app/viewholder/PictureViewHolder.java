package app.viewholder;

import android.widget.ImageView;

/** The views of a chat row that shows a row of user pictures. */
public final class PictureViewHolder {
    public ImageView[] avatarViews;
}
