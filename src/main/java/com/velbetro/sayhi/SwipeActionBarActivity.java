/*
 * Base activity that creates and attaches a SwipeDelegate in onCreate and passes onPostCreate on
 * to it. findViewById falls back to the delegate for views the activity's own hierarchy lacks.
 * Subclasses must call super.onCreate before the fallback can take effect.
 */
package com.velbetro.sayhi;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.ActivityNavigator;

public class SwipeActionBarActivity extends AppCompatActivity {

    private SwipeDelegate mSwipeDelegate;


    @Override
    public final <T extends View> T findViewById(int id) {
        T v = super.findViewById(id);
        // Before onCreate has created the delegate, only the activity's own lookup is used and a
        // miss returns null.
        return v == null && mSwipeDelegate != null
                ? (T) mSwipeDelegate.findViewById(id)
                : v;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSwipeDelegate = new SwipeDelegate(this);
        mSwipeDelegate.attach();

        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            mSwipeDelegate.getSwipeLayout().setSwipeEdge(2);
        }


        ActivityNavigator.registerBackHandler(this);
    }


    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mSwipeDelegate.onPostCreate();
    }


}
