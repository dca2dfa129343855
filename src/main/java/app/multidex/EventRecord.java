/*
 * Value type pairing an integer event type with a long timestamp; create returns the
 * package-private EventRecordImpl.
 */
package app.multidex;

public abstract class EventRecord {
   public abstract int getEventType();

   public abstract long getEventTimestamp();

   public static EventRecord create(int eventType, long timestamp) {
      return new EventRecordImpl(eventType, timestamp);
   }
}
