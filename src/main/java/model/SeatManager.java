/*
 * Keeps the state of one room in memory: ten seats where null means free, each user's mic state
 * and the chat log. Seat lookups scan the array in order, the owner check compares the stored room
 * id, and clear resets all of it, room id included, so one instance serves room after room.
 */
package model;

import android.text.TextUtils;

import app.chatroom.RoomDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The data of the room in view: its 10 seats, the mic state of the seated users (true = muted)
 * and the chat log.
 */
public class SeatManager {
    public static final int SEAT_COUNT = 10;

    /**
     * Index is the seat number. A locked seat holds a SeatState with no user, so
     * findEmptySeatIndex, which looks only for null, never returns it.
     */
    private final SeatState[] seats = new SeatState[SEAT_COUNT];
    private final HashMap<String, Boolean> micStates = new HashMap<>();
    private final ArrayList<ChatMessage> messages = new ArrayList<>();
    private String roomId;

    public SeatManager() {
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    // The room id is the owner's id.
    public boolean isRoomOwner() {
        return TextUtils.equals(roomId, RoomDataManager.currentIconKey);
    }

    public boolean isHost(String userId) {
        return TextUtils.equals(roomId, userId);
    }

    public SeatState[] getSeats() {
        return seats;
    }

    public void setSeat(int index, SeatState state) {
        // index must be 0 to 9 or the array access throws; null frees the seat.
        seats[index] = state;
    }

    /**
     * Scans from seat 0 and returns the first match, skipping locked seats; an empty or null id
     * returns -1 at once.
     */
    public int indexOfUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return -1;
        }
        for (int i = 0; i < seats.length; i++) {
            SeatState s = seats[i];
            if (s != null && !s.isLocked() && TextUtils.equals(userId, s.getUserId())) {
                return i;
            }
        }
        return -1;
    }

    public boolean isOnSeat(String userId) {
        return indexOfUser(userId) != -1;
    }

    public int findEmptySeatIndex() {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] == null) {
                return i;
            }
        }
        return -1;
    }

    public void putMicState(String userId, boolean muted) {
        micStates.put(userId, muted);
    }

    public void removeMicState(String userId) {
        micStates.remove(userId);
    }

    public boolean hasMicState(String userId) {
        return micStates.containsKey(userId);
    }

    public HashSet<String> getMicStateUsers() {
        // A copy, so callers can remove mic states while iterating it.
        return new HashSet<>(micStates.keySet());
    }

    public boolean isMuted(String userId) {
        // A user with no entry reads as unmuted, since get returns null.
        return Boolean.TRUE.equals(micStates.get(userId));
    }

    // shown: whether a room screen is showing the log (it refreshes itself after adding).
    public void addMessage(ChatMessage message, boolean shown) {
        messages.add(message);
    }

    public ArrayList<ChatMessage> getMessages() {
        // The live list, not a copy.
        return messages;
    }

    public void clear() {
        for (int i = 0; i < seats.length; i++) {
            seats[i] = null;
        }
        micStates.clear();
        messages.clear();
        roomId = null;
    }
}
