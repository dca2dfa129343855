/*
 * Lets the user look up another user by username. A search field submits through searchUser, which
 * validates the name and runs a ViewUpdateRunnable2 lookup on AccountSession's executor. The
 * UpdateCallback then either caches and opens the found profile or shows an error. If the user has
 * no username yet, a button launches SetMyUsernameActivity with request code 1242, and
 * onActivityResult shows the new name on success.
 */
package live.alohanow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.SwipeActionBarActivity;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;

import callback.UpdateCallback;

import java.util.concurrent.ExecutorService;

import app.effect.UserProfile;

import org.json.JSONObject;

import app.db.ViewUpdateRunnable2;

public class AddBuddyActivity extends SwipeActionBarActivity implements
        SearchView.OnQueryTextListener, View.OnClickListener {
    /**
     * Shows AccountSession.statusMessage, which this screen treats as the user's own username.
     */
    TextView myUsernameView;
    protected SearchView searchView;
    /**
     * Set when a lookup starts. It is cleared only by a not-found or error result, because a found
     * user finishes the activity.
     */
    protected boolean searchInProgress = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the username-setting request is handled here. On success the setup button is hidden
        // and the name is refreshed from AccountSession.
        if (requestCode == 1242) {
            if (resultCode == RESULT_OK) {
                findViewById(R.id.bt_set_user_name).setVisibility(View.GONE);
                myUsernameView.setText(AccountSession.statusMessage);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.bt_set_user_name) {
            // touches ChatHelper so it is initialized
            ExecutorService executorService = ChatHelper.executor;
            startActivityForResult(
                    new Intent(this, SetMyUsernameActivity.class), 1242);
            ActivityNavigator.applyBackTransition(AddBuddyActivity.this);
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_buddy);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_friend);
        myUsernameView = findViewById(R.id.tv_my_username);
        // An empty statusMessage means the user has no username yet, so the setup button is shown
        // instead.
        if (AccountSession.statusMessage.length() > 0) {
            myUsernameView.setText(AccountSession.statusMessage);
        } else {
            final View view = findViewById(R.id.bt_set_user_name);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }
        final SearchView search = findViewById(R.id.search_view);
        searchView = search;
        search.setOnQueryTextListener(this);
        // The soft keyboard is requested after 200 ms, aimed at whatever inside the search view
        // has focus then. A failure is only logged.
        search.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(search.findFocus(),
                            0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);

    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_buddy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this, false);
            return true;
        } else if (itemId == R.id.action_ok) {
            searchUser(searchView.getQuery().toString());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the user submit the query.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        searchUser(query);
        return true;
    }

    protected final void searchUser(final String username) {
        // The query is trimmed and lowercased before any check; for example, "  Bob " becomes
        // "bob". It is then rejected if empty, equal to the user's own name, or not alphanumeric.
        final String name = username.trim().toLowerCase();
        if (name.length() == 0) {
            return;
        }
        if (name.equals(AccountSession.statusMessage)) {
            AppUtils.showShortToast(R.string.this_is_yourself, this);
            return;
        }
        if (!AppUtils.isAlphanumeric(name)) {
            AppUtils.showShortToast(R.string.error_invalid, this);
            return;
        }
        // Duplicate submits are dropped while a lookup is still pending.
        if (searchInProgress) {
            return;
        }
        searchInProgress = true;
        final UpdateCallback uc = new UpdateCallback() {


            @Override
            public void onUpdate(final int type, final Object obj) {
                try {
                    // Type 0 carries the found user's JSON. The user is cached by id and saved,
                    // the searched name is remembered under that id, and the profile opens before
                    // this screen finishes.
                    if (type == 0) {
                        //found the user

                        try {
                            final UserProfile up =
                                    UserProfile.fromJson((JSONObject) obj);
                            final String id = up.userId;
                            AccountSession.userCache.put(id, up);
                            ChatHelper.saveUser(getContentResolver(), up);
                            AccountSession.stringCache.put(id, name);
                            ActivityNavigator.openProfileWithPosition(AddBuddyActivity.this,
                                    up, 4);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (type == 102) {
                        AppUtils.showShortToast(R.string.error_no_user_found, AddBuddyActivity.this);
                        searchInProgress = false;
                    } else {
                        ChatHelper.handleConnectionError(type, AddBuddyActivity.this);
                        searchInProgress = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The lookup starts only when checkConnectivity returns true, and it receives the same
        // callback.
        if (RequestSession.checkConnectivity(this, uc)) {
            AccountSession.executor.execute(new ViewUpdateRunnable2(this,
                    name, uc, 1));
        }

    }

    /**
     * Typing does not search; only submitting the query or pressing OK does.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }
}
