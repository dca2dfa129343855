/*
 * Shows the about screen. The toolbar title can come from an intent extra, and the name line
 * defaults to the app name plus the installed version. Four buttons open the terms or help page in
 * SafetyTipsActivity, share the app, or send feedback.
 */
package live.alohanow;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.profile.SafetyTipsActivity;

import app.billing.ActivityNavigator;

public class AboutActivity extends SwipeActionBarActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Terms and help both reuse SafetyTipsActivity. Each passes the page address under
        // "live.aha.dt" and its title under "live.aha.dt2".
        if (id == R.id.bt_terms) {
            final Intent intent = new Intent(this, SafetyTipsActivity.class);
            intent.putExtra("live.aha.dt",
                    "https://docs.chatapp.example/app/privacy_policy.html");
            intent.putExtra("live.aha.dt2", getString(R.string.sign_up_term_button));
            startActivity(intent);
            ActivityNavigator.applyBackTransition(this);

        } else if (id == R.id.bt_help) {
            final Intent intent = new Intent(this, SafetyTipsActivity.class);
            intent.putExtra("live.aha.dt",
                    "https://docs.chatapp.example/app/help.html");
            intent.putExtra("live.aha.dt2", getString(R.string.plugin_sayhihelp));
            startActivity(intent);
            ActivityNavigator.applyBackTransition(this);
        } else if (id == R.id.bt_share) {
            ChatHelper.shareApp(this);
        } else if (id == R.id.bt_feedback) {
            ChatHelper.sendFeedback(this);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        findViewById(R.id.bt_terms).setOnClickListener(this);
        findViewById(R.id.bt_help).setOnClickListener(this);
        findViewById(R.id.bt_share).setOnClickListener(this);
        findViewById(R.id.bt_feedback).setOnClickListener(this);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // Callers can override the toolbar title with "live.aha.dt" and the name line with
        // "live.aha.dt2", the same keys this screen uses when it launches SafetyTipsActivity.
        if (intent.hasExtra("live.aha.dt")) {
            toolbar.setTitle(intent.getStringExtra("live.aha.dt"));

        } else {
            toolbar.setTitle(toolbar.getContext().getText(R.string.about_aha));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getPackageInfo can throw NameNotFoundException. Any failure leaves the name line unset
        // instead of crashing the screen.
        try {

            if (intent.hasExtra("live.aha.dt2")) {
                ((TextView) findViewById(R.id.tv_name)).setText(intent.getStringExtra("live.aha.dt2"));
            } else {
                ((TextView) findViewById(R.id.tv_name))
                        .setText(getString(R.string.app_name_aloha) + " " + getPackageManager()
                                .getPackageInfo(getPackageName(), 0).versionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The Up arrow finishes through ActivityNavigator instead of the default handling, and
        // only that item is consumed here.
        if (item.getItemId() == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
