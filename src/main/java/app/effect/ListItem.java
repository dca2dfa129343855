/*
 * Immutable row data for a list, with equality by key alone. Two items with the same key but
 * different titles or timestamps are equal, and the argument to equals must be a ListItem.
 */
package app.effect;

public final class ListItem {
    public final String key;
    public final String title;
    public final String subtitle;
    public final String imageUrl;
    public final long timestamp;
    public ListItem(String key, String title,
                    String subtitle, String imageUrl,
                    long timestamp){
        this.key = key;
        this.subtitle = subtitle;
        this.title = title;
        this.imageUrl = imageUrl;
        this.timestamp = timestamp;
    }
    @Override
    public final boolean equals(final Object o) {
        return key.equals(((ListItem)o).key);
    }
}
