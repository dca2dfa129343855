package model;

/**
 * One seat of the room: either locked (closed by the owner) or held by a user.
 */
public class SeatState {
    private final boolean locked;
    private final String userId;

    public SeatState(boolean locked) {
        this.locked = locked;
        this.userId = null;
    }

    public SeatState(String userId) {
        this.locked = false;
        this.userId = userId;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getUserId() {
        return userId;
    }
}
