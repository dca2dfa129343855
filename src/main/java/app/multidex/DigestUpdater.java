/*
 * Feeds a byte range of data of known size into several message digests at once.
 */
package app.multidex;

import java.io.IOException;
import java.security.MessageDigest;

interface DigestUpdater {
   long getDataSize();

   void update(MessageDigest[] digests, long offset, int size) throws IOException;
}
