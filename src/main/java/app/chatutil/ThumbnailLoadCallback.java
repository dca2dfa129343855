/*
 * Handles one finished file download at a time: on status 0 it drops the file name from the shared
 * pending set, decodes the file from ServerUrls.localDir, scales it to a size-by-size square and
 * appends it to the shared bitmap list. Other statuses change nothing.
 */
package app.chatutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.HashSet;

import callback.UpdateCallback;
import app.effect.UserProfile;

final class ThumbnailLoadCallback implements UpdateCallback {
    final HashSet pending;
    final int size;
    final ArrayList bitmaps;
    final Context context;


    ThumbnailLoadCallback(
            HashSet pending,
            int size,
            ArrayList bitmaps,
            Context context,
            UserProfile profile
    ) {
        this.pending = pending;
        this.size = size;
        this.bitmaps = bitmaps;
        this.context = context;
    }

    @Override
    public final void onUpdate(int status, Object fileName) {
        HashSet pendingLoads = pending;
        ArrayList avatarBitmaps = bitmaps;

        if (status == 0) {
            try {
                // The name is removed before decoding, so a file that fails to decode is still no
                // longer pending.
                pendingLoads.remove(fileName);
                Bitmap bitmap = BitmapFactory.decodeFile(ServerUrls.localDir + fileName);
                if (bitmap != null) {
                    int size = this.size;
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
                    // createScaledBitmap can hand back the same object when no scaling is needed;
                    // the source is recycled only when a new bitmap was made, so the kept one
                    // stays usable.
                    if (scaled != bitmap) bitmap.recycle();
                    avatarBitmaps.add(scaled);
                }
                pendingLoads.size();
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
        }
    }
}
