package com.velbetro.sayhi.lifecycle;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.velbetro.sayhi.AccountSession;

/**
 * A LiveData holding the cursor of one ContentResolver query. The query runs off the main thread
 * when the data becomes observed, and again whenever the content at getUri() or at the cursor's own
 * notification URI changes (as CursorLoader watches its cursor). A replaced cursor is closed once
 * the new one has been delivered.
 */
public abstract class CursorSource extends LiveData<Cursor> {

    protected final Context context;
    private final ContentObserver contentObserver;
    private boolean registered;

    public CursorSource(Context context) {
        this.context = context.getApplicationContext();
        this.contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                reload(false);
            }
        };
    }

    public abstract Uri getUri();

    public abstract String[] getProjection();

    public String getSelection() {
        return null;
    }

    public String[] getSelectionArgs() {
        return null;
    }

    public String getSortOrder() {
        return null;
    }

    /**
     * Called on the worker thread before each query.
     */
    public void prepare() {
    }

    /**
     * Queries again. Without force, nothing happens while no observer is active.
     */
    public final void reload(boolean force) {
        if (!force && !hasActiveObservers()) {
            return;
        }
        AccountSession.executor.execute(() -> {
            try {
                prepare();
                final Cursor cursor = context.getContentResolver().query(getUri(), getProjection(),
                        getSelection(), getSelectionArgs(), getSortOrder());
                if (cursor != null) {
                    cursor.getCount();
                    cursor.registerContentObserver(contentObserver);
                }
                new Handler(Looper.getMainLooper()).post(() -> setValue(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void setValue(Cursor value) {
        final Cursor old = getValue();
        super.setValue(value);
        if (old != null && old != value && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onActive() {
        if (!registered) {
            context.getContentResolver().registerContentObserver(getUri(), true, contentObserver);
            registered = true;
        }
        reload(true);
    }

    @Override
    protected void onInactive() {
        if (registered) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
            registered = false;
        }
    }
}
