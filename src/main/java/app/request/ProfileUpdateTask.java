/*
 * Runnable that sends a room profile update on a worker thread. On result 0 it clears the cached
 * room info, then calls back with the result code. ImageUploader queues it with only the image key
 * set.
 */
package app.request;

import callback.UpdateCallback;

public final class ProfileUpdateTask implements Runnable {
    public final String roomId;
    public final String name;
    public final String imageUrl;
    public final String country;
    public final String language;
    public final int genre;
    public final String tag;
    public final String statusMessage;
    public final double[] location;
    public final UpdateCallback callback;

    public ProfileUpdateTask(String roomId, String name, String imageUrl, String statusMessage, UpdateCallback callback) {
        this.roomId = roomId;
        this.name = name;
        this.imageUrl = imageUrl;
        // Country, language, tag and location stay null and genre stays -1, which UpdateRequest
        // treats as not set. So only name, image and status message can be sent.
        this.country = null;
        this.language = null;
        this.genre = -1;
        this.tag = null;
        this.statusMessage = statusMessage;
        this.location = null;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String roomId = this.roomId;
        String name = this.name;
        String imageUrl = this.imageUrl;
        String country = this.country;
        String language = this.language;
        int genre = this.genre;
        String tag = this.tag;
        String statusMessage = this.statusMessage;
        double[] location = this.location;
        UpdateCallback callback = this.callback;
        try {
            // A null name, image or status is left out entirely, but an empty string is still
            // sent.
            int result = new UpdateRequest(roomId, name, imageUrl, country, language, genre, tag, statusMessage, location, null).getJSONResult();
            if (result == 0) {
                RoomInfoRequest.clearCache(roomId);
            }
            callback.onUpdate(result, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
