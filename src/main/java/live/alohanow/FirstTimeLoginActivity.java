/*
 * First-time login screen that offers Facebook login and, after a reveal animation, Google sign-in
 * through Credential Manager. The Facebook outcome travels from onActivityResult into the shared
 * CallbackManager, then to FacebookLoginResultCallback and finally FacebookLoginCallback. While
 * the activity is started, a broadcast receiver reacts to three actions, and one of them finishes
 * the screen with RESULT_OK. The file also holds a parser for Google ID tokens and a two-row
 * gender picker adapter.
 */
package live.alohanow;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.credentials.CredentialManager;
import androidx.credentials.GetCredentialRequest;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;

import app.ui.callbacks.LoginOrMainUpdateCallback;
import app.ui.callbacks.TermsClickListener;
import app.theme.ThemeHelper;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.billing.PermissionHandler;

import app.callbacks2.ChatRowBinder;

import java.util.Arrays;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstTimeLoginActivity extends AppCompatActivity implements
View.OnClickListener {

	private Button otherLoginButton, googleLoginButton;
	private FacebookLoginHelper loginHelper;
	/**
	 * Starts true and follows onResume and onPause; the receiver acts on message broadcasts only
	 * while this is true.
	 */
	private boolean resumed = true;
	/**
	 * FacebookLoginCallback sends whatever value this holds, null by default, with the login
	 * request.
	 */
	protected String inviteCode = null;

	public static final int DEFAULT_CODE = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			ChatHelper.getSdkInstance(this).onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof FacebookException) {
				if (AccessToken.getCurrentAccessToken() != null) {
					try {
						LoginManager.getInstance().logOut();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onClick(final View v) {
		final int viewId = v.getId();
		if (viewId == R.id.bt_login_facebook) {
			loginHelper.logIn();
		} else if (viewId == R.id.bt_login_other) {
			// Fades the other-login button out and the Google button in over 500 ms each.
			// fillAfter keeps each final alpha after its animation ends, and the Google button is
			// made visible so its fade-in shows.
			final Animation fadeOut = new AlphaAnimation(1, 0);
			final Animation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(500);
			fadeOut.setDuration(500);
			fadeIn.setFillAfter(true);
			fadeOut.setFillAfter(true);
			otherLoginButton.startAnimation(fadeOut);
			googleLoginButton.startAnimation(fadeIn);
			googleLoginButton.setVisibility(View.VISIBLE);
		
		} else if (viewId == R.id.bt_login_google) {
			int availability;
			final com.google.android.gms.common.GoogleApiAvailability googleAPI = com.google.android.gms.common.GoogleApiAvailability.getInstance();
			// 0: Play services available
			if ((availability = googleAPI.isGooglePlayServicesAvailable(this, com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE)) != 0) {
				// 1, 2, 3 and 9 can be resolved by the user through the error dialog
				if ((availability != 1 && availability != 2 && availability != 3 && availability != 9)
						|| !googleAPI.showErrorDialogFragment(this, availability, 777, null)) {
					// Reached when the code is not one the user can resolve or the error dialog
					// could not be shown; the toast shows the library's error text for that code.
					Toast.makeText(this, com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorString(availability), Toast.LENGTH_LONG).show();
				}
				return;
			}
			
			// From here Play services are available: a Google sign-in option is wrapped in a
			// credential request, and its outcome is delivered on AccountSession.executor to a
			// CredentialResultCallback built around a ResultCallback for this activity.
			final ResultCallback callback = new ResultCallback(this, 0);
			final GetSignInWithGoogleOption googleOption = new GetSignInWithGoogleOption.Builder("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com").build();
			final GetCredentialRequest.Builder builder = new GetCredentialRequest.Builder();
			builder.addCredentialOption(googleOption);
			
			final GetCredentialRequest getRequest = builder.build();
			final CancellationSignal cancellationSignal = new CancellationSignal();
			final Executor backgroundExecutor = AccountSession.executor;
			final CredentialResultCallback credentialCallback = new CredentialResultCallback(callback);
			CredentialManager.create(this).getCredentialAsync(this, getRequest, cancellationSignal, backgroundExecutor, credentialCallback);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AccountSession.getInstance(this);

		MainPageController.setupStatusBar(this);
		
        final int os_version = Build.VERSION.SDK_INT;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		final View root = ThemeHelper.inflateThemedView(this, R.layout.first_time_login, true);
		
		root.findViewById(R.id.bt_login_facebook).setOnClickListener(this);
		otherLoginButton = root.findViewById(R.id.bt_login_other);
		otherLoginButton.setOnClickListener(this);
		googleLoginButton = root.findViewById(R.id.bt_login_google);
		googleLoginButton.setOnClickListener(this);
		final TextView action = findViewById(R.id.tv_terms);
		action.setOnClickListener(new TermsClickListener(this, 0));
		final String hint = getString(R.string.sign_up_term_hint, getString(R.string.sign_up_term_button));

		// On API 23 the hint is plain text; on every other level the whole hint is wrapped in one
		// URLSpan.
		if (os_version == Build.VERSION_CODES.M) {
			action.setText(hint);
		} else {
			SpannableString sp = new SpannableString(hint);
			sp.setSpan(new URLSpan(""), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			action.setText(sp, TextView.BufferType.SPANNABLE);
		}
		FacebookSdk.sdkInitialize(getApplicationContext());
		
		// 1 equals Activity.RESULT_FIRST_USER; it stays the result unless the login-complete
		// broadcast replaces it with RESULT_OK.
		this.setResult(1);
		ActivityNavigator.showLogoAnimDefault(this, root);
		com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this, com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);

		
		AppUtils.fetchLocationAsync(this, new LocationUpdateListener(this));
		AppUtils.fetchInstallReferrer(this, new LoginOrMainUpdateCallback(this, 0));
		// Constructing the helper registers the Facebook callback and logs out any earlier
		// session.
		loginHelper = new FacebookLoginHelper(this, new FacebookLoginCallback(this));
	}

	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		// No dialogs are created; both onCreateDialog overloads end up returning null.
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Cleared on pause so message broadcasts are ignored until onResume sets it again.
		resumed = false;
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHandler.onPermissionResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		resumed = true;
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// the receiver is registered as not exported
		ContextCompat.registerReceiver(this, this.actionReceiver, this.actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the registration in onStart, so the receiver only runs while the activity is
		// started; the pairing must stay matched, since unregisterReceiver throws for a receiver
		// that is not registered.
		unregisterReceiver(this.actionReceiver);
		ChatHelper.refreshIfAlive(this);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		return onCreateDialog(id, null);
	}

	/**
	 * The instance initializer below fills this filter during construction, so it is complete
	 * before onStart registers it.
	 */
	private final IntentFilter actionFilter = new IntentFilter();
	{
		actionFilter.addAction("live.aha.emsg");
		actionFilter.addAction("aha.asdnm");
		actionFilter.addAction("aha.lacd");
	}

	private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(final Context context, final Intent intent) {
			// A null action, or any failure inside a handler, is caught and printed rather than
			// propagated.
			try {
				final String action = intent.getAction();
				if (action.equals("live.aha.emsg")) {
					if (resumed) {
						// dt is -1 when the extra is absent, which takes the deep-link branch.
						final int dt = intent.getIntExtra("live.aha.dt", -1);
						// 404: this client version is no longer accepted
						if (dt == 404) {
							AppUtils.showShortToast(R.string.please_update_to_latest_version, FirstTimeLoginActivity.this);
							ChatHelper.openMarketPage(FirstTimeLoginActivity.this);
							FirstTimeLoginActivity.this.finish();
						} else {
							ChatRowBinder.handleDeepLinkIntent(FirstTimeLoginActivity.this, intent);
						}
					}
					ChatHelper.refreshIfAlive(FirstTimeLoginActivity.this);
				} else if (action.equals("aha.asdnm")) {
					// Reads the same extra key, but here as a string, and shows it as the message
					// text.
					AppUtils.showLongToast(FirstTimeLoginActivity.this, intent.getStringExtra("live.aha.dt"));
				} else if (action.equals("aha.lacd")) {
					ChatHelper.refreshIfAlive(FirstTimeLoginActivity.this);
					// Returns RESULT_OK with a true flag to the caller and closes the screen,
					// replacing the default result set in onCreate.
					final Intent result = new Intent();
					result.putExtra("live.aha.dt", true);
					FirstTimeLoginActivity.this.setResult(RESULT_OK, result);
					FirstTimeLoginActivity.this.finish();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Registers the login result callback with the CallbackManager from ChatHelper.getSdkInstance,
	 * the same call onActivityResult forwards to. By logging out right after, each helper starts
	 * with no current Facebook session.
	 */
	final static class FacebookLoginHelper {
		private final AppCompatActivity activity;
		
		public FacebookLoginHelper(AppCompatActivity activity, LoginSuccessCallback callback) {
			this.activity = activity;
			FacebookSdk.sdkInitialize(activity.getApplicationContext());

			LoginManager loginManager = LoginManager.getInstance();
			final CallbackManager callbackManager = ChatHelper.getSdkInstance(this.activity);
			
			final FacebookLoginResultCallback loginResult = new FacebookLoginResultCallback(this, callback);
			
			loginManager.registerCallback(callbackManager, loginResult);
			
			try {
				LoginManager.getInstance().logOut();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Set by FacebookLoginResultCallback when a login succeeds before a profile is loaded, and
		 * read back by ProfileChangeListener to stop tracking.
		 */
		private ProfileTracker profileTracker;

		ProfileTracker getProfileTracker() {
			return profileTracker;
		}

		void setProfileTracker(final ProfileTracker profileTracker) {
			this.profileTracker = profileTracker;
		}
		
		public void logIn() {
			// Asks for public_profile and email; the result comes back through onActivityResult to
			// the registered callback.
			LoginManager.getInstance().logInWithReadPermissions(this.activity, ChatHelper.getSdkInstance(this.activity), Arrays.asList("public_profile", "email"));
		}
	}
	
	/*----------------------------------------------------------------*/
	final static class GoogleIdTokenInfo {
		
		/**
		 * Filled from a Google ID token credential; photoUrl is null when the credential carries
		 * no picture.
		 */
		public final String displayName, userId, photoUrl, idToken, givenName;

		public GoogleIdTokenInfo(final GoogleIdTokenCredential account) throws JSONException {
			idToken = account.getIdToken();
			// the user id is the "sub" claim of the JWT payload
			String payload = idToken.split("\\.")[1];
			final byte[] bytes = Base64.decode(payload, Base64.URL_SAFE);
			final JSONObject jsonObj = new JSONObject(new String(bytes));
			userId = jsonObj.getString("sub");
			displayName = account.getDisplayName();
			final Uri pUri = account.getProfilePictureUri();
			givenName = account.getGivenName();
			photoUrl = (pUri == null) ? null : pUri.toString();
		}
	}

	
	/*----------------------------------------------------------------*/
	final static class GenderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		/**
		 * The picker has two rows: row 0 is male and every other row is female. selected holds 0
		 * or 1 for the checked row, and itemView is the enclosing view whose bt_action button a
		 * click reveals.
		 */
		private View itemView;
		private int selected;
		private final Activity context;
		private long lastClickTime;

		public GenderAdapter(final FirstTimeLoginActivity activity, final View v, final int selected) {
			this.context = activity;
			this.selected = selected;
			this.itemView = v;
			// Starts at construction time, so a click within 500 ms of creating the adapter takes
			// the quick-click path.
			this.lastClickTime = System.currentTimeMillis();
		}
		
		public static void onItemClicked(final GenderAdapter adapter, final GenderViewHolder vh) {
			// A holder no longer bound to a position reports a negative value, and the click is
			// ignored.
			final int position = vh.getAdapterPosition();
			if (position < 0) {
				return;
			}
			final View fab = adapter.itemView.findViewById(R.id.bt_action);
			
			fab.setVisibility(View.VISIBLE);
			final long ts = System.currentTimeMillis();
			// Two clicks less than 500 ms apart update selected and rebind both rows. For example,
			// clicks at 1000 and 1300 ms on row 1 are 300 ms apart, so selected becomes 1 and
			// every row is refreshed.
			if ((ts - adapter.lastClickTime) < 500) {
				adapter.selected = (position != 0 ? 1:0); 
				adapter.notifyDataSetChanged();
			} else {
				// A slower click updates selected, rebinds only the other row so it unchecks, and
				// toggles the tapped radio directly. RadioButton.toggle does nothing when the
				// button is already checked.
				if (position == 0) {
					adapter.selected = 0;
					adapter.notifyItemChanged(1);
				} else {
					adapter.selected = 1;
					adapter.notifyItemChanged(0);
				}
				vh.radioButton.toggle();
			}
			adapter.lastClickTime = ts;
		}

		public final int getSelectedGender() {
			// Returns the value given at construction or the one set by the last click; clicks
			// only ever set 0 or 1.
			return selected;
		}
			
		
		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
			final GenderViewHolder holder = (GenderViewHolder) viewHolder;
			// Row 0 is checked when selected is 0, and any other row when selected is 1.
			holder.radioButton.setChecked((selected == 0 && position == 0) || (selected == 1 && position != 0));
			final int id = (position == 0 ? R.string.gender_male : R.string.gender_female);
			holder.radioButton.setText(id);
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
			final View vv = LayoutInflater.from(this.context).inflate(R.layout.sub_item_list_country, parent, false);
			final GenderViewHolder  holder = new GenderViewHolder(vv);
			// Absolute gravity is chosen from the parent's layout direction, so the label sits on
			// the left in left-to-right layouts and on the right in right-to-left ones.
			int absoluteGravity = Gravity.LEFT;
			if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
				absoluteGravity = Gravity.RIGHT;
			}
			int gravity = absoluteGravity | Gravity.CENTER_VERTICAL;
			holder.radioButton.setGravity(gravity);
			// Row clicks go through a ClickDispatcher built with code 0, this adapter and the
			// holder.
			vv.setOnClickListener(new ClickDispatcher(0, this, holder));
			return holder;
		}
		@Override
		public final int getItemCount() {
			// Fixed at two rows, matching the 0 and 1 values of selected.
			return 2;
		}
	}
	
	static final class GenderViewHolder extends RecyclerView.ViewHolder {
		public final RadioButton radioButton;
		public GenderViewHolder(final View view) {
			super(view);
			// The row layout must contain a RadioButton with id cb.
			this.radioButton = view.findViewById(R.id.cb);
		}
	}
}
