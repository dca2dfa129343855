package model;

/**
 * One line of the room chat. Types: 0 = user text, 2 = gift (content = gift key, extra = receiver
 * id or null for the whole room), 4 = system notice, 5 = level up ("prev,new" exp), 6 = admin-change
 * notice.
 */
public class ChatMessage {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_GIFT = 2;

    private final int type;
    private final String content;
    private final String userId;
    private final String extra;
    public final int count;

    public ChatMessage(int type, String text, String senderId) {
        this.type = type;
        this.content = text;
        this.userId = senderId;
        this.extra = null;
        this.count = 1;
    }

    public ChatMessage(String from, String text) {
        this(TYPE_TEXT, text, from);
    }

    public ChatMessage(int count, String from, String to, String giftKey) {
        this.type = TYPE_GIFT;
        this.content = giftKey;
        this.userId = from;
        this.extra = to;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getUserId() {
        return userId;
    }

    public String getExtra() {
        return extra;
    }
}
