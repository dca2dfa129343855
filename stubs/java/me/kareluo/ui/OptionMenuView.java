// Stand-in for kareluo PopupMenu's OptionMenuView (the kareluo PopupMenu library is not served here): only its click-listener interface.
package me.kareluo.ui;

public class OptionMenuView {
    private OptionMenuView() {}

    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }
}
