/*
 * Shows a single-choice list of text rows in a CustomAlertBuilderRecyclerView. setItems builds a
 * ChoiceAdapter over the given list and checked index. Tapping a row moves the check to it,
 * redraws the rows, and reports the row's index to the listener along with the dialog that show()
 * stored. setSelectedPosition moves the check from code without calling the listener.
 */
package common.customview;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CustomAlertBuilderRecyclerView showing a single-choice list. The list is filled after show()
 * with setItems(items, listener, checked); a tap checks the row and reports it to the listener
 * with the shown dialog. The given ArrayList is kept, so later changes to it show after
 * setSelectedPosition.
 */
public class CustomAlertBuilderList extends CustomAlertBuilderRecyclerView {
    protected final int mStyle;
    /**
     * Stored by show() so row taps can pass the dialog to the listener; it stays null until show()
     * is called.
     */
    private AlertDialog mDialog;
    /**
     * Null until setItems runs, and setSelectedPosition does nothing before then.
     */
    private ChoiceAdapter mAdapter;

    public CustomAlertBuilderList(Activity context, int style) {
        super(context, TYPE_LIST_VIEW);
        mStyle = style;
    }

    @Override
    public CustomAlertBuilderList setTopIcon(int topIcon) {
        super.setTopIcon(topIcon);
        return this;
    }

    @Override
    public CustomAlertBuilderList setBanner(int bgRes, int imgRes) {
        super.setBanner(bgRes, imgRes);
        return this;
    }

    @Override
    public AlertDialog show() {
        mDialog = super.show();
        return mDialog;
    }

    public CustomAlertBuilderList setItems(List<? extends CharSequence> items, DialogInterface.OnClickListener listener, int checked) {
        mAdapter = new ChoiceAdapter(items, listener, checked);
        setAdapter(mAdapter);
        return this;
    }

    public CustomAlertBuilderList setItems(CharSequence[] items, DialogInterface.OnClickListener listener, int checked) {
        // Arrays.asList wraps the array without copying it, so the list is fixed-size and later
        // writes to the array appear in the rows.
        return setItems(Arrays.asList(items), listener, checked);
    }

    /**
     * There is no bounds check: a position outside the list simply leaves no row checked, and the
     * listener is not called.
     */
    public void setSelectedPosition(int position) {
        if (mAdapter != null) {
            mAdapter.selected = position;
            mAdapter.notifyDataSetChanged();
        }
    }

    private final class ChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<? extends CharSequence> items;
        final DialogInterface.OnClickListener listener;
        /**
         * Index of the checked row; a value outside 0..size-1, such as -1, checks no row.
         */
        int selected;

        ChoiceAdapter(List<? extends CharSequence> items, DialogInterface.OnClickListener listener, int selected) {
            this.items = items;
            this.listener = listener;
            this.selected = selected;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and the
            // rows need nothing cached beyond itemView.
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CheckedTextView tv = (CheckedTextView) holder.itemView;
            tv.setText(items.get(position));
            tv.setChecked(position == selected);
            tv.setOnClickListener(v -> {
                // The position is read at tap time rather than taken from the bound position,
                // because the holder may since have been rebound to another row. NO_POSITION means
                // a layout change is pending, so the tap is ignored.
                int pos = holder.getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                selected = pos;
                // A full refresh also unchecks the previously checked row; moving the check from 2
                // to 4 rebinds both rows.
                notifyDataSetChanged();
                if (listener != null) listener.onClick(mDialog, pos);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
