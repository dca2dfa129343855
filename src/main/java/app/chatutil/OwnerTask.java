package app.chatutil;

import com.velbetro.sayhi.ChatService;

import app.callback.ProgressCallback;

public final class OwnerTask implements ProgressCallback {

    public final String account;
    public final long timestamp;
    public final String token;
    public final ChatService owner;

    public OwnerTask(ChatService owner, String account, long timestamp, String token) {
        this.owner = owner;
        this.account = account;
        this.timestamp = timestamp;
        this.token = token;
    }

    /**
     * The retry runs on ChatService.executor rather than on the completing thread, with the values
     * captured at construction.
     */
    @Override
    public void onProgress() {
        Runnable r = () ->
                ChatService.retryPingAlt(owner, account, timestamp, token);
        ChatService.executor.execute(r);
    }
}
