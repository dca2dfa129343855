/*
 * Parses a catalogue gift key into a price and a name, and builds media URLs from it.
 */
package app.gift;

final public  class GiftUrls {

    public final String giftKey;
    final  int price;
    final  String gname;

    /**
     * For "rose_10", price is 10 (taken after the last underscore) and gname is "rose" (taken
     * before the first); a key whose tail is not an integer throws NumberFormatException.
     */
    public GiftUrls(String giftKey) {
        this.giftKey = giftKey;
        final String flag = "_";
        final int index = giftKey.lastIndexOf(flag);
        this.price= Integer.parseInt(giftKey.substring(index +1));
        final int lastIndex = giftKey.indexOf(flag);
        this.gname = lastIndex == -1 ? null : giftKey.substring(0,lastIndex);
    }

    public static String getVideoUrl(String giftKey) {
        return  GiftConfig.baseUrl + "0gift/" + giftKey + ".mp4";
    }
    /**
     * Drops everything from the first underscore, so "rose_10" maps to "0gift/rose.png" under the
     * base URL.
     */
    public static String getImageUrl(String name) {
        final int index = name.indexOf("_");
        name= (index == -1 ? name : name.substring(0,index));
        return  GiftConfig.baseUrl + "0gift/" + name + ".png";
    }
}
