/*
 * Forwards the status code of the clear-alias request to a ClearAliasRunnable posted on the
 * dialog's activity UI thread; the data string is not used.
 */
package app.dialog2;

import app.chatutil.ResultCallback;

final class ClearAliasCallback implements ResultCallback{
	final AliasDialog dialog;
	final String alias;
	
	ClearAliasCallback(AliasDialog dialog, String alias){
		this.dialog = dialog;
		this.alias = alias;
	}

	@Override
	public void onResult(int statusCode, String data) {
		final AliasDialog dialog = this.dialog;
		AliasDialog.getActivity(dialog).runOnUiThread(
				new ClearAliasRunnable(this,statusCode));		
	}
}
