/*
 * Locates and edits the ZIP End of Central Directory (EOCD) record. findEocd reads the file's tail
 * into a little-endian buffer. It first assumes there is no archive comment, then allows the
 * largest 65535-byte comment. It returns a slice that starts at the record, together with the
 * record's offset in the file. The getters and the setter then read or write central directory
 * fields at fixed offsets from that slice's position, and each rejects a buffer not in
 * little-endian order.
 */
package app.multidex;

import android.util.Pair;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ZipEocd {
   /**
    * Returns the offset of the ZIP Central Directory within the .zip file whose EOCD record is in
    * the {@code eocd}.
    */
   public static long getCentralDirectoryOffset(ByteBuffer eocd) {
      checkLittleEndian(eocd);
      // Reads the 4-byte field at offset 16 and masks it to make it unsigned, so a stored int of
      // -1 yields 4294967295 rather than a negative offset.
      return (long) eocd.getInt(eocd.position() + 16) & 0xffffffffL;
   }

   /**
    * Returns the size in bytes of the ZIP Central Directory based on the EOCD record in
    * {@code eocd}.
    */
   public static long getCentralDirectorySize(ByteBuffer eocd) {
      checkLittleEndian(eocd);
      // Offset 12 holds the central directory size, and the same unsigned widening applies.
      return (long) eocd.getInt(eocd.position() + 12) & 0xffffffffL;
   }

   /**
    * Sets the the ZIP Central Directory to start at the specified offset.
    */
   public static void setCentralDirectoryOffset(ByteBuffer eocd, long offset) {
      checkLittleEndian(eocd);
      // uint32Value throws IllegalArgumentException for offsets outside 0..4294967295 before
      // anything is written, so the buffer is unchanged on bad input.
      eocd.putInt(eocd.position() + 16, uint32Value(offset));
   }

   static Pair<ByteBuffer, Long> findEocd(RandomAccessFile file) throws IOException {
      // 22 bytes is the EOCD size with an empty comment; a shorter file cannot contain the record.
      if (file.length() < 22) {
         return null;
      } else {
         // This pass reads only the last 22 bytes and succeeds when the archive has no comment;
         // the full 65535-byte window is read only if it fails.
         Pair<ByteBuffer, Long> result = searchEocd(file, 0);
         if (result != null) {
            return result;
         } else {
            result = searchEocd(file, '\uffff');
            return result;
         }
      }
   }

   private static Pair<ByteBuffer, Long> searchEocd(RandomAccessFile file, int MAX_COMMENT_SIZE) throws IOException {
      final int EOCD_HEADER_SIZE = 22;
      long fileLength = file.length();
      if (fileLength < 22) {
         return null;
      } else {
         // The window is capped by the file size: a 100-byte file with MAX_COMMENT_SIZE 65535
         // gives maxCommentSize 78, so a 100-byte buffer is read from offset 0.
         int maxCommentSize = (int) Math.min((long) MAX_COMMENT_SIZE, fileLength - 22);
         int bufSize = EOCD_HEADER_SIZE + maxCommentSize;
         ByteBuffer buf = ByteBuffer.allocate(bufSize);
         buf.order(ByteOrder.LITTLE_ENDIAN);
         long bufOffsetInFile = fileLength - (long) buf.capacity();
         file.seek(bufOffsetInFile);
         file.readFully(buf.array(), buf.arrayOffset(), buf.capacity());
         checkLittleEndian(buf);
         int eocdOffsetInBuf = findEocdRecord(buf);
         if (eocdOffsetInBuf == -1) {
            return null;
         } else {
            ((Buffer) buf).position(eocdOffsetInBuf);
            ByteBuffer eocd = buf.slice();
            // A slice does not inherit the byte order, so little-endian is set again; without it
            // every accessor would throw.
            eocd.order(ByteOrder.LITTLE_ENDIAN);
            long eocdOffsetInFile = bufOffsetInFile + (long) eocdOffsetInBuf;
            return Pair.create(eocd, eocdOffsetInFile);
         }
      }
   }

   // Scans backwards for the EOCD signature whose comment length matches its distance from the end.
   private static int findEocdRecord(ByteBuffer buf) {
      int capacity = buf.capacity();
      if (capacity < 22) {
         return -1;
      } else {
         int maxCommentSize = Math.min(capacity - 22, 65535);
         // i is the candidate comment length; with capacity 122, i = 0 tests offset 100 and i = 5
         // tests offset 95, which matches only if that record's comment-length field reads 5.
         for (int i = 0; i <= maxCommentSize; i++) {
            int eocdOffset = capacity - 22 - i;
            if (buf.getInt(eocdOffset + 0) == 101010256) {
               // The char cast reads the 16-bit comment length at offset 20 as unsigned, so values
               // up to 65535 compare correctly with i.
               int actualCommentLen = (char) buf.getShort(eocdOffset + 20);
               if (actualCommentLen == i) {
                  return eocdOffset;
               }
            }
         }
         return -1;
      }
   }

   private static void checkLittleEndian(ByteBuffer buffer) {
      if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
         throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
      }
   }

   private static int uint32Value(long uint32) {
      // The XOR of the two range tests is true when either holds, since both cannot be true at
      // once.
      if (uint32 < 0L ^ uint32 > 4294967295L) {
         throw new IllegalArgumentException("uint32 value of out range: " + uint32);
      } else {
         return (int) uint32;
      }
   }
}
