/*
 * Receives a result code and a text message, which may be null.
 */
package app.chatutil;

public interface ResultCallback{
    void onResult(int code, String message);
}
