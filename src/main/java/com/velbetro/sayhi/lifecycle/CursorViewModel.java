/*
 * Base ViewModel that builds its cursor source once, by calling the subclass's createSource from
 * the constructor, and closes any open cursor that source holds when the ViewModel is cleared.
 */
package com.velbetro.sayhi.lifecycle;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import android.database.Cursor;

public abstract class CursorViewModel<D extends CursorSource> extends AndroidViewModel {
    protected final D source;

    public CursorViewModel(Application application) {
        super(application);
        source = createSource
                (application);
    }

    protected abstract D createSource(Application application);

    @Override
    protected final void onCleared() {
        final Cursor cursor = source.getValue();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

}
