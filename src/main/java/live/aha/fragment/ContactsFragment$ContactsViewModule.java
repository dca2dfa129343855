package live.aha.fragment;

import android.app.Application;

import com.velbetro.sayhi.lifecycle.CursorSource;
import com.velbetro.sayhi.lifecycle.CursorViewModel;

public class ContactsFragment$ContactsViewModule extends CursorViewModel {
    public ContactsFragment$ContactsViewModule(Application application) {
        super(application);
    }

    public final CursorSource getCursorSource() {
        return source;
    }

    @Override
    protected final CursorSource createSource(Application application) {
        return new ContactsCursorSource(application);
    }
}
