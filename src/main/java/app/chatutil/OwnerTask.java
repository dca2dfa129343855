package app.chatutil;

import com.velbetro.sayhi.AccountSession;

import app.callback.ProgressCallback;

public final class OwnerTask implements ProgressCallback {

    public final String account;
    public final long timestamp;
    public final String token;
    public final AccountSession owner;

    public OwnerTask(AccountSession owner, String account, long timestamp, String token) {
        this.owner = owner;
        this.account = account;
        this.timestamp = timestamp;
        this.token = token;
    }

    /**
     * The retry runs on AccountSession.executor rather than on the completing thread, with the values
     * captured at construction.
     */
    @Override
    public void onProgress() {
        Runnable r = () ->
                AccountSession.retryPingAlt(owner, account, timestamp, token);
        AccountSession.executor.execute(r);
    }
}
