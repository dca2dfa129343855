/*
 * Builds one form-encoded parameter string and sends it with HttpURLConnection, either as a POST
 * body or appended to the url, then parses the reply as a JSON object. The put methods all go
 * through putString; send optionally puts the session id from RequestSession in front. A reply
 * other than HTTP 200 gives null, while I/O errors and a reply that is not JSON come out as
 * exceptions.
 */
package com.melrabex.chatroulette.request;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The parameters of one request, joined as k=v&amp;k=v. Callers encode values themselves, so nothing
 * is encoded again here.
 */
public final class RequestParams {

    /**
     * Applies to connecting only; the read timeout is passed to send per call.
     */
    private static final int CONNECT_TIMEOUT = 15000;

    private final StringBuilder params = new StringBuilder();

    public void putString(final String key, final String value) {
        // The separator goes only between pairs: putString("a","1") then putString("b","2") gives
        // a=1&b=2.
        if (params.length() > 0) {
            params.append('&');
        }
        params.append(key).append('=').append(value);
    }

    /**
     * Takes the value before the key, the reverse of putString.
     */
    public void putInt(final int value, final String key) {
        putString(key, String.valueOf(value));
    }

    public void putLong(final long value, final String key) {
        putString(key, String.valueOf(value));
    }

    /** The encrypted inner query ("ed"). */
    public void setPayload(final String payload) {
        putString("ed", payload);
    }

    /** Posts the parameters to url, with the session id when addSessionId is set. */
    public JSONObject post(final String url, final boolean addSessionId) throws Exception {
        return send(url, addSessionId, true, 20000);
    }

    JSONObject send(final String url, final boolean addSessionId, final boolean post, final int readTimeout)
            throws Exception {
        // Works on a copy, so the stored parameters never gain the session pair and send can be
        // repeated.
        final StringBuilder query = new StringBuilder(params);
        if (addSessionId && RequestSession.sSessionId != null) {
            // The session pair goes first, with no trailing '&' when there are no other
            // parameters: params "a=1" and session x give s=x&a=1.
            query.insert(0, query.length() > 0 ? "s=" + RequestSession.sSessionId + "&" : "s=" + RequestSession.sSessionId);
        }
        // A GET adds the query with '&' when the url already has a '?', else with '?'.
        final String target = post || query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? '?' : '&') + query;
        final HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(readTimeout);
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                final byte[] body = query.toString().getBytes("UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            final int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            final StringBuilder reply = new StringBuilder();
            try (InputStream in = conn.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops the line breaks, so the lines are joined with nothing between
                    // them.
                    reply.append(line);
                }
            }
            return new JSONObject(reply.toString());
        } finally {
            // Runs on the null return and on exceptions as well.
            conn.disconnect();
        }
    }
}
