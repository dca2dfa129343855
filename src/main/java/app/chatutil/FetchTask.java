package app.chatutil;

import com.velbetro.sayhi.ChatService;

/**
 * Calls ChatService.fetchMessages on whatever thread runs it; force is always false.
 */
public final class FetchTask implements Runnable {

    public final long sessionId;
    public final String name;
    public final ChatService owner;
    public final boolean force = false;

    public FetchTask(ChatService owner, String name, long sessionId) {
        this.owner = owner;
        this.name = name;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        ChatService.fetchMessages(owner, name, sessionId, force);
    }
}
