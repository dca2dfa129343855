/*
 * Shows a help page in a WebView with JavaScript and third-party cookies enabled. The page is
 * either the URL passed in the launching intent, with its title taken from a second extra, or a
 * fixed help URL, and in both cases the device language is appended as the lan query parameter.
 */
package com.velbetro.sayhi.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.velbetro.sayhi.SwipeActionBarActivity;

import app.billing.ActivityNavigator;

import app.theme.ThemeHelper;

import java.util.Locale;

import live.alohanow.R;

public class SafetyTipsActivity extends SwipeActionBarActivity {

	@SuppressLint("NewApi")
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View fragment = ThemeHelper.inflateThemedView(this, R.layout.safety_tips, true);
		
		WebView webView = (WebView) fragment.findViewById(R.id.webview);
		// Mode 0 is MIXED_CONTENT_ALWAYS_ALLOW, so an HTTPS page may load HTTP resources.
		webView.getSettings().setMixedContentMode(0);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptThirdPartyCookies(webView, true);
		webView.getSettings().setJavaScriptEnabled(true);
		
		String ln = Locale.getDefault().getLanguage();
		// Cuts off any region part, e.g. "en_US" becomes "en".
		int i = ln.indexOf("_");
		if (i != -1) {
			ln = ln.substring(0, i);
		}
		final Intent intent = getIntent();
		final String u;
		// The extra must be a base URL without a query string, since "?lan=" is appended directly.
		if (intent.hasExtra("live.aha.dt")) {
			u = intent.getStringExtra("live.aha.dt") + "?lan=" + ln;
			getSupportActionBar().setTitle(intent.getStringExtra("live.aha.dt2"));
		} else {
			u = "https://site.example/help.html?lan=" + ln;
		}
		webView.loadUrl(u);
		
	}
	
	@Override
    public final boolean onCreateOptionsMenu(Menu menu) {
		
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Up finishes the activity with the navigator's back transition.
		if (id == android.R.id.home) {
			ActivityNavigator.finishWithTransition(this,false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
