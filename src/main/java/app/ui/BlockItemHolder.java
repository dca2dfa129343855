package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Views of one rating row (rate_item), kept as the row view's tag by RateListActivity. */
public class BlockItemHolder extends RecyclerView.ViewHolder {
    public ImageView avatar;
    public TextView name;
    public TextView title;
    public TextView ratings;
    public View upDown;

    public BlockItemHolder(View itemView) {
        super(itemView);
    }
}
