package app.ui;

import app.social.ui.ChatAdapter;

/** A chat screen that hands its message adapter to the message dialogs. */
public interface ChatAdapterProvider {
    ChatAdapter getChatAdapter();
}
