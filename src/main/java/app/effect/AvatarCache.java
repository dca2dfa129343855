/*
 * A process-wide memory cache for avatar bitmaps, shared with two id sets. Callers store bitmaps
 * with putBitmap, which never replaces an existing entry. They read them back with getBitmap,
 * under whatever key string they choose.
 */
package app.effect;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.velbetro.sayhi.AccountSession;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;

public final class AvatarCache {

    public static final LruCache<String,Bitmap> memoryCache ;
    static {
        // The budget is in kilobytes and is a quarter of the heap limit: a 256 MB limit gives
        // 262144 / 4 = 65536 KB.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 4);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected final int sizeOf(final String key, final Bitmap bitmap) {
                // Sizes are in kilobytes to match the budget. A 100x100 ARGB_8888 bitmap is 400 *
                // 100 = 40000 bytes, and 40000 >> 10 = 39; a bitmap under 1 KB counts as 0.
                return (bitmap.getRowBytes() * bitmap.getHeight()) >> 10;
            }
        };
    }
    
    /**
     * getMaskedName reads this set to skip masking for these users.
     */
    public static HashSet<String> blockedIds = new HashSet<>();
    
    public static HashSet<String> loadingIds = new HashSet<>();
    static {
        ExecutorService executorService = AccountSession.executor;
        new HashMap<>();
    } 
    public static void putBitmap(final String key, final Bitmap bitmap) {
        // The first bitmap stored under a key wins, and a null bitmap is dropped, so callers can
        // pass decode results straight in.
        if(getBitmap(key) == null && bitmap != null ) {    
            memoryCache.put(key,bitmap);
        }
    }

    public static Bitmap getBitmap(final String key) {
        return memoryCache.get(key);
    }
}
