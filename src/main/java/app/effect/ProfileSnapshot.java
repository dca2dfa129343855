/*
 * A point-in-time copy of a UserProfile. The masked display name, avatar file, gender (kept in
 * flags) and country are frozen at construction, and capturedAt records when. retries starts at 0,
 * and both retries and priority stay mutable.
 */
package app.effect;

public final class ProfileSnapshot {
    public final String userId;
    public final String displayName;
    public final String avatarFile;
    public final int flags;
    public final String country;
    public final long capturedAt;
    public int retries;
    public int priority;

    public ProfileSnapshot(final UserProfile userB, final int priority) {
        userId = userB.userId;
        displayName = userB.getMaskedName();
        avatarFile = userB.avatarFile;
        flags = userB.gender;
        country = userB.getCountry();
        capturedAt = System.currentTimeMillis();
        retries = 0;
        this.priority = priority;
    }
}
