/*
 * Runnable that creates a room on a worker thread. It reports the result code together with the
 * new room's k value from the response, or null when k is absent.
 */
package app.request;

import callback.UpdateCallback;

public final class CreateRoomTask implements Runnable {
    public final String category;
    public final String language;
    public final int genre;
    public final String name;
    public final String tag;
    public final String statusMessage;
    public final UpdateCallback callback;

    public CreateRoomTask(String category, String language, int genre, String name, UpdateCallback callback) {
        this.category = category;
        this.language = language;
        this.genre = genre;
        this.name = name;
        // This constructor leaves tag and status message null, so CreateRequest omits both
        // parameters.
        this.tag = null;
        this.statusMessage = null;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String category = this.category;
        String language = this.language;
        int genre = this.genre;
        String name = this.name;
        String tag = this.tag;
        String statusMessage = this.statusMessage;
        UpdateCallback callback = this.callback;
        try {
            CreateRequest request = new CreateRequest(genre, category, language, name, tag, statusMessage);
            callback.onUpdate(request.getJSONResult(), request.response.optString("k", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
