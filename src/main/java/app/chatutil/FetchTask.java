/*
 * Captures an owner, a name and a session id so that a message fetch can be handed to an executor
 * or thread as a Runnable.
 */
package app.chatutil;

import com.velbetro.sayhi.AccountSession;

/**
 * Calls AccountSession.fetchMessages on whatever thread runs it; force is always false.
 */
public final class FetchTask implements Runnable {

    public final long sessionId;
    public final String name;
    public final AccountSession owner;
    public final boolean force = false;

    public FetchTask(AccountSession owner, String name, long sessionId) {
        this.owner = owner;
        this.name = name;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        // Calls the static method and passes the owner as its first argument.
        AccountSession.fetchMessages(owner, name, sessionId, force);
    }
}
