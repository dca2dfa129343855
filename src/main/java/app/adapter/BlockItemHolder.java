/*
 * Holds the views of one user row so the adapter can refill them without looking them up again.
 * The constructor only passes the row view to RecyclerView.ViewHolder, so every field stays null
 * until the code building the holder assigns it.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Views of one user row (sub_select_child), filled by ChatRowBinder.createRowHolder. */
public class BlockItemHolder extends RecyclerView.ViewHolder {
    public ImageView avatar;
    public View removeButton;
    public TextView nameView;
    public TextView messageView;
    public TextView lastSeenView;
    public View unreadView;

    public BlockItemHolder(View itemView) {
        super(itemView);
    }
}
