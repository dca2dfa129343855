/*
 * Screen where the user picks a username. The input is trimmed, lowercased and checked to be
 * alphanumeric and at least four characters long, then sent as a single profile field update. On
 * success it returns RESULT_OK, records the name in AccountSession.statusMessage and closes. Any
 * other code is handed to ResultRunnable on the UI thread.
 */
package live.alohanow;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import callback.UpdateCallback;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.SwipeActionBarActivity;
import app.chat.request.UpdateProfileRequest;
import app.billing.ActivityNavigator;
import app.billing.AppUtils;

import java.util.ArrayList;

public class SetMyUsernameActivity extends SwipeActionBarActivity implements View.OnClickListener  {
    private EditText usernameInput;
    private void setupToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.set_my_username);
    }
    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_my_username);
        setupToolBar();
        usernameInput = findViewById(R.id.et);
        findViewById(R.id.bt_set_user_name).setOnClickListener(this);
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes with the same transition used after a successful update.
        if (item.getItemId() == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        if(id == R.id.bt_set_user_name) {
            // For example, " Alice1 " becomes "alice1" before either check sees it.
            final String username = usernameInput.getText().toString().trim().toLowerCase();
            if(!AppUtils.isAlphanumeric(username)) {
                AppUtils.showShortToast(R.string.error_invalid_username, this);
            } else if (username.length() < 4) {
                AppUtils.showShortToast(R.string.error_set_my_username_too_short, this);
            } else {
                // The two lists are parallel: the key at each index in nameList pairs with the
                // value at the same index in valueList.
                ArrayList<String> nameList = new ArrayList<>();
                ArrayList<String> valueList = new ArrayList<>();
                // profile field key for the username
                nameList.add("sn");
                valueList.add(username);
                UpdateProfileRequest.updateAsync(this, nameList, valueList, new UpdateCallback() {
                    @Override
                    public final void onUpdate(int code, Object result) {
                        // Code 0 means the update succeeded. Every other code, including 167 and
                        // 168, is routed through runOnUiThread to ResultRunnable so its toasts and
                        // finish run on the main thread.
                        if (code == 0) {
                            // The result is set before finishing so the calling screen receives
                            // RESULT_OK.
                            setResult(RESULT_OK);
                            AppUtils.showShortToast(R.string.action_succeed, SetMyUsernameActivity.this);
                            AccountSession.statusMessage = username;
                            ActivityNavigator.finishWithTransition(SetMyUsernameActivity.this, false);
                        } else {
                            runOnUiThread(new ResultRunnable(code, SetMyUsernameActivity.this, result));
                        }
                    }
                });
            }
        }
    }
}
