package app.callbacks2;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import java.util.ArrayList;

import function.StringFunction;

/**
 * Returns a new live-data object at once. mapList runs later on AccountSession.executor with the list
 * and that object.
 */
public final class ListMapFunction implements StringFunction {

    public final SmileyPanel.SmileyViewModel service;

    public ListMapFunction(SmileyPanel.SmileyViewModel service) {
        this.service = service;
    }

    @Override
    public final Object invoke(Object obj) {

        ArrayList<String> s = (ArrayList<String>) obj;

        SmileyPanel.SmileyViewModel service = this.service;

        androidx.lifecycle.v_2 output = new androidx.lifecycle.v_2();

        AccountSession.executor.execute(() -> SmileyPanel.SmileyViewModel.mapList(service, s, output));

        return output;
    }
}
