/*
 * Adapts a string array to list rows, each row being a single TextView from simple_list_item with
 * black text. Rows are recycled through a ViewHolder stored as the view's tag. Only new rows are
 * inflated and styled; reused rows just get new text.
 */
package app.dialog2;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.theme.ThemeHelper;

import java.util.HashMap;

import live.alohanow.R;

final class StringListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final String[] items;

    public StringListAdapter(Activity activity, String[] strings) {
        items = strings;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public final int getCount() {
        return items.length;
    }

    @Override
    public final Object getItem(int position) {
        return items[position];
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_list_item, parent, false);
            holder = new ViewHolder();
            // The root of the inflated layout must itself be a TextView, or this cast throws.
            holder.label = (TextView) convertView;
            HashMap<String, Drawable> cache = ThemeHelper.drawableMap;
            holder.label.setTextColor(0xff000000);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(items[position]);
        return convertView;
    }

    static final class ViewHolder {
        TextView label;
    }
}
