/*
 * Shows the user's crystal counts and starts the cash-out flow. onCreate fills the two count views
 * from KeyCache when it already has values, passing it a CrystalUpdateListener bound to this
 * activity. The static getters let other classes in the package reach those views. The cash-out
 * button first opens CrystalRuleActivity as request 5, and CrystalCashoutActivity opens as request
 * 6 only when that screen returns RESULT_OK.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.SwipeActionBarActivity;

import app.billing.ActivityNavigator;
import app.chatutil.ServerUrls;
import app.theme.ThemeHelper;
import chatroom.join.KeyCache;

import live.alohanow.R;

public class CrystalActivity extends SwipeActionBarActivity implements View.OnClickListener {


    private TextView totalText, leftText;

    static TextView getLeftText(CrystalActivity activity) {
        return activity.leftText;
    }

    static TextView getTotalText(CrystalActivity activity) {
        return activity.totalText;
    }

    /**
     * Appends the key to a fixed CDN base and hands the URL to Glide, so "crystal_big" loads the
     * base address followed by crystal_big.
     */
    static public void loadImage(Activity activity, String key, ImageView iv) {
        // reading the field makes sure ServerUrls is initialised
        String baseDir = ServerUrls.tempDir;
        String url = "http://cdn.chatapp.example/".concat(key);
        Glide.with(activity).load(url).into(iv);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 5 is the rules screen: agreeing chains straight into the cash-out list, while
        // any other result ends the flow here.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                startActivityForResult(new Intent(CrystalActivity.this, CrystalCashoutActivity.class), 6);
            }
        } else if (requestCode == 6) {
            // back from the cash-out screen: nothing to do
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_cash_out) {
            startActivityForResult(new Intent(this, CrystalRuleActivity.class), 5);
            // The navigator's transition is applied right after the rules screen is started.
            ActivityNavigator.applyBackTransition(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.inflateThemedView(this, R.layout.activity_crystal, true);
        findViewById(R.id.bt_cash_out).setOnClickListener(this);
        getSupportActionBar().setTitle(R.string.crystals);
        loadImage(this, "crystal_big", (ImageView) findViewById(R.id.iv_crystal));
        loadImage(this, "cash_big", (ImageView) findViewById(R.id.iv_cash));
        totalText = findViewById(R.id.tv_crystals_total);
        leftText = findViewById(R.id.tv_crystals_left);
        final KeyCache cache = KeyCache.getInstance();
        long[] keys = cache.getKeys(this, new CrystalUpdateListener(this));
        // The cache returns null when it has no values yet. Otherwise index 0 is shown as the
        // crystals left and index 1 as the total.
        if (keys != null) {
            leftText.setText(keys[0] + "");
            totalText.setText(keys[1] + "");
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Home closes the screen with the navigator's transition instead of the default handling.
        if (item.getItemId() == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this, false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
