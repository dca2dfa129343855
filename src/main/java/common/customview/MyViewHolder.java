package common.customview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A plain RecyclerView holder; vh carries the adapter's own row holder. */
public class MyViewHolder extends RecyclerView.ViewHolder {
    public Object vh;

    public MyViewHolder(View itemView) {
        super(itemView);
    }
}
