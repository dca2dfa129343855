/*
 * Shows the withdrawal rules as a web page in the device language and reports agreement back to
 * the caller. The agree button sets RESULT_OK and closes the screen. CrystalActivity opens the
 * cash-out list only on that result.
 */
package com.velbetro.sayhi.chatroom;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.SwipeActionBarActivity;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.theme.ThemeHelper;

import java.util.Locale;

import live.alohanow.R;

public class CrystalRuleActivity extends SwipeActionBarActivity implements View.OnClickListener{
	

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.bt_agree){
			setResult(RESULT_OK);
			ActivityNavigator.finishWithTransition(this, false);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.inflateThemedView(this, R.layout.activity_crystal_rule, true);
		getSupportActionBar().setTitle(R.string.withdraw_instructions);
		findViewById(R.id.bt_agree).setOnClickListener(this);
		WebView wb = (WebView) findViewById(R.id.webview);
		// With mixed content never allowed, the https page cannot load http resources.
		wb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

		CookieManager.getInstance().setAcceptThirdPartyCookies(wb, true);
		wb.getSettings().setJavaScriptEnabled(true);
		String lan = Locale.getDefault().getLanguage();
		// Cuts any part after an underscore, so "en_US" becomes "en". A value with no underscore
		// passes through unchanged.
		int dashPos = lan.indexOf("_");
		if(dashPos!=-1){
			lan = lan.substring(0, dashPos);
		}
		wb.loadUrl("https://www.chatapp.example/withdraw.html?lan="+lan);
		// In dark mode, the web view background is set to an app colour before the page draws.
		if(AppUtils.isDarkMode(this)) {
			wb.setBackgroundColor(ContextCompat.getColor(this, R.color.bkg_hobby_tag_normal_stroke));
		}
	}
	

	/**
	 * Home closes the screen without setting a result.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			ActivityNavigator.finishWithTransition(this, false);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
