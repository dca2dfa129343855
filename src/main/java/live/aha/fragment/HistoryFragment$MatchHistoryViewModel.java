package live.aha.fragment;

import android.app.Application;

import com.velbetro.sayhi.lifecycle.CursorSource;
import com.velbetro.sayhi.lifecycle.CursorViewModel;

public class HistoryFragment$MatchHistoryViewModel extends CursorViewModel {
    public HistoryFragment$MatchHistoryViewModel(Application application) {
        super(application);
    }

    public final CursorSource getCursorSource() {
        return source;
    }

    @Override
    protected final CursorSource createSource(Application application) {
        // Runs during the base constructor after super(application), so getApplication() returns
        // the same application as the argument.
        return new MatchHistorySource(getApplication());
    }
}
