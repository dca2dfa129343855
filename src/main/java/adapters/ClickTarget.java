package adapters;

/** A main-page list adapter with an edit (selection) mode: 0 is normal, 1 is selecting. */
public interface ClickTarget {
    int getEditMode();

    void setEditMode(int mode, int extra);
}
