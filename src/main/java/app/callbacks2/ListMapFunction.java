/*
 * Maps a list of strings to live data of animation frames for a smiley view model. It returns an
 * empty MutableLiveData straight away and fills it later from a background job.
 */
package app.callbacks2;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.billing.AnimationLoader;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * Returns a new live-data object at once. loadRecentItems runs later on AccountSession.executor with the list
 * and that object.
 */
public final class ListMapFunction implements Function1<ArrayList<String>, LiveData<ArrayList<AnimationLoader.AnimFrame>>> {

    public final SmileyPanel.SmileyViewModel service;

    public ListMapFunction(SmileyPanel.SmileyViewModel service) {
        this.service = service;
    }

    @Override
    public final LiveData<ArrayList<AnimationLoader.AnimFrame>> invoke(ArrayList<String> s) {

        SmileyPanel.SmileyViewModel service = this.service;

        // A fresh object is made on every call, so each input list gets its own result stream. The
        // captured service and list are used by the executor later, not at call time.
        MutableLiveData<ArrayList<AnimationLoader.AnimFrame>> output = new MutableLiveData<>();

        AccountSession.executor.execute(() -> SmileyPanel.SmileyViewModel.loadRecentItems(service, s, output));

        return output;
    }
}
