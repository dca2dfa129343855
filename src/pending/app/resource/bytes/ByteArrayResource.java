/*
 * Resource over a non-null byte array. getSize reports the array length, get returns the stored
 * array itself rather than a copy, and recycle does nothing.
 */
package app.resource.bytes;

import engine.Resource;

public final class ByteArrayResource implements Resource<byte[]> {

   private final byte[] bytes;

   public ByteArrayResource(byte[] bytes) {
      if (bytes == null) {
         throw new NullPointerException("Argument must not be null");
      } else {
         this.bytes = bytes;
      }
   }

   @Override
   public final void recycle() {
   }

   @Override
   public final int getSize() {
      return bytes.length;
   }

   @Override
   public final Class<byte[]> getResourceClass() {
      return byte[].class;
   }


   @Override
   public final byte[] get() {
      return bytes;
   }
}
