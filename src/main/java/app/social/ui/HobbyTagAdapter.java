/*
 * Displays a user's hobby tags in a RecyclerView, one sub_hobby_tag row per array element with the
 * text set on its tv view; clear swaps in an empty array and redraws.
 */
package app.social.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import live.alohanow.R;

/**
 * Read-only list of a user's hobby tags, one sub_hobby_tag row per tag.
 */
public final class HobbyTagAdapter extends RecyclerView.Adapter<HobbyTagAdapter.TagHolder> {
    private final LayoutInflater inflater;
    /**
     * Replaced rather than edited by clear; the constructor keeps the given array without copying
     * it, and a null array would fail in getItemCount.
     */
    private String[] tags;

    public HobbyTagAdapter(Activity activity, String[] tags) {
        this.inflater = activity.getLayoutInflater();
        this.tags = tags;
    }

    /** Empties the list. */
    public final void clear() {
        tags = new String[0];
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public final TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Parent supplies the row's layout params; attachToRoot stays false because RecyclerView
        // adds the view itself.
        return new TagHolder(inflater.inflate(R.layout.sub_hobby_tag, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull TagHolder holder, int position) {
        holder.textView.setText(tags[position]);
    }

    @Override
    public final int getItemCount() {
        return tags.length;
    }

    static final class TagHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        TagHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.tv);
        }
    }
}
