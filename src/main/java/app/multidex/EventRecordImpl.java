/*
 * Immutable EventRecord implementation with value equality over type and timestamp, plus matching
 * hash and string forms.
 */
package app.multidex;

final class EventRecordImpl extends EventRecord {
   private final int eventType;
   private final long eventTimestamp;

   EventRecordImpl(int eventType, long eventTimestamp) {
      this.eventType = eventType;
      this.eventTimestamp = eventTimestamp;
   }

   @Override
   public final int getEventType() {
      return eventType;
   }

   @Override
   public final long getEventTimestamp() {
      return eventTimestamp;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      }
      if (other instanceof EventRecord) {
         EventRecord record = (EventRecord) other;
         final int otherType = record.getEventType();
         return eventType == otherType && eventTimestamp == record.getEventTimestamp();
      }
      return false;
   }

   @Override
   public final int hashCode() {
      int h = eventType ^ 1000003;
      long t = eventTimestamp;
      h = h * 1000003 ^ (int) (t ^ (t >>> 32));
      return h;
   }

   @Override
   public final String toString() {
      return "EventRecord{eventType=" + eventType + ", eventTimestamp=" + eventTimestamp + "}";
   }
}
