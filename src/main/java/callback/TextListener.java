package callback;

/** Receives a text to send in the chat that is shown in a bubble. */
public interface TextListener {
    void onBubbleText(String text);
}
