package com.dorraro.voice;

import android.widget.Toast;

/**
 * A gift event that arrives while no room screen is open: the notice is shown as a toast, and the
 * gift is kept so flushPendingRequests can replay it when a screen attaches. Row layout as read
 * there: [0] room key, [1] sender, [2] receiver, [3] gift key, [4] notice, [5] time, [6] count.
 */
public final class GiftNoticeTask implements Runnable {
    public final ManagerListener owner;
    public final String roomKey;
    public final String from;
    public final String to;
    public final String giftKey;
    public final String notice;
    public final int count;

    public GiftNoticeTask(ManagerListener owner, String roomKey, String from, String to, String giftKey,
                          String notice, int count) {
        this.owner = owner;
        this.roomKey = roomKey;
        this.from = from;
        this.to = to;
        this.giftKey = giftKey;
        this.notice = notice;
        this.count = count;
    }

    @Override
    public final void run() {
        ChatRoomController ctrl = owner.controller;
        ChatRoomController.getPendingRequests(ctrl).add(new String[]{roomKey, from, to, giftKey, notice,
                String.valueOf(System.currentTimeMillis()), String.valueOf(count)});
        Toast.makeText(ChatRoomController.getAppContext(ctrl), notice, Toast.LENGTH_SHORT).show();
    }
}
