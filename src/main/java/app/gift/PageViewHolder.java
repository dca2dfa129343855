/*
 * Plain holder for one ViewPager2 page, whose item view is that page's grid RecyclerView.
 */
package app.gift;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

final class PageViewHolder extends RecyclerView.ViewHolder {

    public PageViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
