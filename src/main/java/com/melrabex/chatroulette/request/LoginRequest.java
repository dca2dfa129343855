/*
 * Builds the login query string and stores it, encrypted with encryptPayload, under "ed". Login
 * runs before any session key exists, so the session key cannot be used here. lt, h, pwd, type,
 * vn, rl, ts, lan and tz are always present, and the profile fields are added only when nickname
 * is non-null. An UnsupportedEncodingException abandons the whole string, leaving "ed" unset.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.billing.AppUtils;
import app.billing.DeviceIds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

import app.chatutil.SessionPrefs;

/**
 * Api call: login
 */
public final class LoginRequest extends EncryptedRequest {

    /**
     * deviceId and newSession are passed straight to URLEncoder.encode, which throws
     * NullPointerException on null; that exception is not caught here and escapes the constructor.
     */
    public LoginRequest(Context context,
                        int loginType, String newSession, String deviceId,
                        String countryCode,
                        boolean isFake, String pushToken, int pushType,
                        String packageName,
                        String nickname, int userGender,
                        String extInfo,
                        String referrer, String utmSource, String advertisingId, String email, long birthday) {
        super(false, false);

        try {
            StringBuilder builder = new StringBuilder();
            builder.append("lt=");
            builder.append(loginType);
            builder.append("&h=");
            builder.append(URLEncoder.encode(deviceId, "UTF-8"));

            if (packageName != null && packageName.length() > 0) {
                builder.append("&d=");
                builder.append(URLEncoder.encode(packageName, "UTF-8"));
            }

            builder.append("&pwd=");
            builder.append(URLEncoder.encode(newSession, "UTF-8"));
            builder.append("&type=0");

            builder.append("&vn=");
            builder.append(pushType);

            builder.append("&rl=0");
            builder.append("&ts=");
            builder.append(System.currentTimeMillis());

            if (pushToken != null && pushToken.length() > 0) {
                builder.append("&k=");
                builder.append(URLEncoder.encode(pushToken, "UTF-8"));
            }
            builder.append("&lan=");
            builder.append(URLEncoder.encode(AppUtils.getLanguageCode(), "UTF-8"));
            if (isFake) {
                builder.append("&rb=2");
            }

            // Any non-null nickname, including "", adds the profile block with gender, country,
            // referrer and device id.
            if (nickname != null) {
                if (countryCode == null || countryCode.length() == 0) {
                    // Locale.getCountry can itself return "", in which case "&c=" is sent empty.
                    countryCode = Locale.getDefault().getCountry();
                }
                builder.append("&n=");
                builder.append(URLEncoder.encode(nickname, "UTF-8"));
                builder.append("&g=");
                builder.append(userGender);
                builder.append("&c=");
                builder.append(countryCode);
                builder.append("&ii=");
                // ii is the inverse of gender zero: userGender 0 gives ii=1, and 1 or any other
                // value gives ii=0.
                builder.append(userGender == 0 ? 1 : 0);
                builder.append("&lc=0.0,0.0");

                if (extInfo != null) {
                    builder.append("&l=");
                    builder.append(URLEncoder.encode(extInfo, "UTF-8"));
                }

                if (referrer != null) {
                    builder.append("&rea=");
                    builder.append(URLEncoder.encode(referrer, "UTF-8"));
                }
                if (utmSource != null) {
                    builder.append("&u=");
                    builder.append(URLEncoder.encode(utmSource, "UTF-8"));
                }
                if (advertisingId != null) {
                    builder.append("&wd=");
                    builder.append(URLEncoder.encode(advertisingId, "UTF-8"));
                }

                String[] prefNames = SessionPrefs.languages;

                // The referral code saved for an invite is sent with the login until InviteRequest
                // removes it after a successful call.
                String referer = context.getSharedPreferences("rxs", 0).getString("referer", "");
                if (referer != null && referer.length() > 0) {
                    builder.append("&f=");
                    builder.append(URLEncoder.encode(referer, "UTF-8"));
                }

                final String anId = DeviceIds.getDeviceId(context);

                builder.append("&devid=");
                builder.append(URLEncoder.encode(anId, "UTF-8"));
            }

            if (email != null && email.length() > 0) {
                builder.append("&em=");
                builder.append(URLEncoder.encode(email, "UTF-8"));
            }
            // A birthday of 0 is treated as unknown and omitted.
            if (birthday != 0) {
                builder.append("&bir=");
                builder.append(birthday);
            }
            final TimeZone timezone = TimeZone.getDefault();
            // The raw offset ignores daylight saving and is counted in half-hour units, with
            // integer division truncating toward zero: UTC+5:30 gives 19800000/1800000 = 11,
            // UTC−3:30 gives −7, and UTC+5:45 gives 11 because 11.5 is truncated.
            final int timezoneOffset = timezone.getRawOffset() / 1800000;
            builder.append("&tz=");
            builder.append(timezoneOffset);
            // Advertising ID
            try {
                // The advertising ID lookup blocks and rejects calls on the main thread; any
                // failure is only printed, and the login string is still sent without rdid.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                String rdid = adInfo.getId();

                if (rdid != null && rdid.length() > 0) {
                    builder.append("&rdid=");
                    builder.append(URLEncoder.encode(rdid, "UTF-8"));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            request.putString("ed", encryptPayload(builder.toString()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
