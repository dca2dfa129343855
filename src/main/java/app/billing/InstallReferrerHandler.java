package app.billing;

import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.ui.callbacks.LoginOrMainUpdateCallback;
import callback.UpdateCallback;

final class InstallReferrerHandler implements InstallReferrerStateListener {

  final InstallReferrerClient client;
  final UpdateCallback callback;

  InstallReferrerHandler(InstallReferrerClient client, LoginOrMainUpdateCallback callback) {
    this.client = client;
    this.callback = callback;
  }

  @Override
  public void onInstallReferrerSetupFinished(int responseCode) {
    // Any non-OK setup reports 195 and ends the connection before returning; a failure there is only logged.
    if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
      try {
        callback.onUpdate(195, null);
        client.endConnection();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    }
    try {
      // The referrer is a URL-encoded query string; only utm_source is reported.
      String referrer = client.getInstallReferrer().getInstallReferrer();
      // A chunk without "=" is skipped. A repeated key keeps its last value. "utm_source=a%40b"
      // decodes to "a@b".
      HashMap<String, String> params = new LinkedHashMap<>();
      String[] chunks = referrer.split("&");
      for (String chunk : chunks) {
        int index = chunk.indexOf("=");
        if (index < 0) continue;
        params.put(
            URLDecoder.decode(chunk.substring(0, index), "UTF-8"),
            URLDecoder.decode(chunk.substring(index + 1), "UTF-8"));
      }
      String email = params.get("utm_source");
      // A missing or empty utm_source reports 195, not an error.
      if (TextUtils.isEmpty(email)) {
        callback.onUpdate(195, null);
      } else {
        callback.onUpdate(0, email);
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Parse failures pass the exception itself as data.
      callback.onUpdate(159, e);
    }
    // Runs after both the success and the failure paths.
    try {
      client.endConnection();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onInstallReferrerServiceDisconnected() {
  }
}
