package app.chat.request;

import android.content.Context;

import callback.UpdateCallback;

/** Loads one type of video filters from the server, off the UI thread (see FilterListRequest.loadItems). */
final class MenuTouchListener implements Runnable {
    private final Context context;
    private final int type;
    private final UpdateCallback cb;

    MenuTouchListener(final Context context, final int type, final UpdateCallback cb, final int kind) {
        this.context = context;
        this.type = type;
        this.cb = cb;
    }

    @Override
    public void run() {
        FilterListRequest.loadFilters(type, context, cb);
    }
}
