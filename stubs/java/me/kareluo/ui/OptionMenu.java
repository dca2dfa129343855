// Stand-in for kareluo PopupMenu's OptionMenu (the kareluo PopupMenu library is not served here): one menu item, an id and a title string resource.
package me.kareluo.ui;

public class OptionMenu {
    private final int id;
    private final int titleRes;

    public OptionMenu(int id, int titleRes) {
        this.id = id;
        this.titleRes = titleRes;
    }

    public int getId() { return id; }

    int getTitleRes() { return titleRes; }
}
