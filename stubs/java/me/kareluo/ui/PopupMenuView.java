// Stand-in for kareluo PopupMenu's PopupMenuView (the kareluo PopupMenu library is not served here): a plain drop-down PopupWindow listing the
// item titles; a click reports the item to the listener and closes the menu when it answers true.
// The placement sites are kept but not used.
package me.kareluo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuView extends PopupWindow {
    private final Context context;
    private final List<OptionMenu> menuItems = new ArrayList<>();
    private OptionMenuView.OnOptionMenuClickListener listener;

    public PopupMenuView(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
    }

    public void setMenuItems(List<OptionMenu> items) {
        menuItems.clear();
        menuItems.addAll(items);
    }

    public void setSites(int... sites) {}

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        final LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < menuItems.size(); i++) {
            final int position = i;
            final OptionMenu item = menuItems.get(i);
            final TextView row = new TextView(context);
            if (item.getTitleRes() != 0) row.setText(item.getTitleRes());
            row.setOnClickListener(v -> {
                if (listener == null || listener.onOptionMenuClick(position, item)) dismiss();
            });
            list.addView(row);
        }
        setContentView(list);
        showAsDropDown(anchor, 0, 0);
    }
}
