/*
 * Runnable with two jobs chosen by integer kind. Kind 0 copies changed room fields from a JSON
 * object into the current room LiveData and may post the new announcement as a chat notice. Any
 * other kind syncs seat lock states from an array of per-seat strings. Both branches reach the
 * ChatRoomController through the first object, and the second must be the JSONObject or String
 * array that the branch casts to.
 */
package com.dorraro.voice;

import android.content.res.Resources;
import android.text.TextUtils;

import model.ChatMessage;
import model.RoomInfo2;
import model.SeatState;

import live.alohanow.chatroom.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class RoomUpdateTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public RoomUpdateTask(int op, Object first, Object second) {
        this.kind = op;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ManagerListener owner = (ManagerListener) first;
                JSONObject extra = (JSONObject) second;
                ChatRoomController ctrl = owner.controller;
                try {
                    RoomInfo2 room = (RoomInfo2) ChatRoomController.getRoomLive(ctrl).getValue();
                    // Updates apply only when there is a JSON payload, a room value, and the room
                    // id equals the current user id; otherwise the LiveData is left untouched.
                    if (extra != null && room != null && TextUtils.equals(room.roomId, ctrl.getCurrentUserId())) {
                        // Each key is copied only if present, so a partial payload changes just
                        // those fields. If getString throws JSONException partway through, the
                        // fields already copied stay on the object but setValue is skipped.
                        if (extra.has("n")) room.name = extra.getString("n");
                        if (extra.has("sm")) room.status = extra.getString("sm");
                        if (extra.has("img")) room.avatar = extra.getString("img");
                        if (extra.has("bg")) room.background = extra.getString("bg");
                        if (extra.has("pwd")) {
                            // Any non-empty password marks the room locked (1), and an empty one
                            // unlocks it (0).
                            room.locked = TextUtils.isEmpty(extra.getString("pwd")) ? 0 : 1;
                        }
                        if (extra.has("announce")) {
                            // optString defaults to an empty string, which clears the stored
                            // announcement but adds no chat message.
                            String notice = extra.optString("announce", "");
                            room.announcement = notice;
                            if (!TextUtils.isEmpty(notice)) {
                                // The notice is the announcement heading, a <br> line break, then
                                // the text, all wrapped by the bold_text_green format string.
                                ChatMessage systemMsg = new ChatMessage(4,
                                        ChatRoomController.getAppContext(ctrl)
                                                .getString(R.string.bold_text_green,
                                                        ChatRoomController.getAppContext(ctrl).getString(R.string.ch_room_announcement) + "<br>" + notice),
                                        "10003");
                                // Here addMessage always gets false, but the refresh below still
                                // runs when a view is attached.
                                ChatRoomController.getSeats(ctrl).addMessage(systemMsg, false);
                                if (ChatRoomController.getView(ctrl) != null) {
                                    ((BaseChatRoomActivity) ChatRoomController.getView(ctrl)).refreshUi();
                                }
                            }
                        }
                        // setValue republishes the same object that was changed in place, so
                        // observers are notified even though the reference is unchanged.
                        ChatRoomController.getRoomLive(ctrl).setValue(room);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
            default: {
                ChatRoomController.UpdateQueue queue = (ChatRoomController.UpdateQueue) first;
                String[] rightsArr = (String[]) second;
                ChatRoomController ctrl = queue.controller;
                SeatState[] seats = ChatRoomController.getSeats(ctrl).getSeats();
                // "0" marks a locked seat
                for (int i = 0; i < seats.length; i++) {
                    SeatState seat = seats[i];
                    // A locked seat whose string is no longer "0" is cleared to null, and an
                    // unlocked or empty seat whose string is "0" becomes locked. Seats that
                    // already match are left alone and get no notification.
                    if (seat != null && seat.isLocked()) {
                        if (!TextUtils.equals(rightsArr[i], "0")) {
                            ChatRoomController.getSeats(ctrl).setSeat(i, null);
                            ChatRoomController.notifySeatChanged(ctrl, i);
                        }
                    } else if (TextUtils.equals(rightsArr[i], "0")) {
                        queue.controller.getSeatManager().setSeat(i, new SeatState(true));
                        ChatRoomController.notifySeatChanged(ctrl, i);
                    }
                }
                break;
            }
        }
    }
}
