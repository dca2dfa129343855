/*
 * Uploads a room image in three network steps and reports through the given callback. upload
 * blocks while it fetches an upload target and streams the picture from a content URI with PUT. On
 * HTTP 200 it queues a ProfileUpdateTask that stores the returned image key on the room, with the
 * caller's callback wrapped in a SwitchCallback. readStream collects the response body for the
 * first step.
 */
package app.request;

import callback.UpdateCallback;

import android.content.Context;
import android.net.Uri;

import app.billing.AppUtils;
import app.chatroom.RoomDataManager;
import app.chatutil.ServerUrls;
import app.reward.SwitchCallback;

import com.melrabex.chatroulette.request.RequestSession;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageUploader {
    // Asks the server for an upload URL, PUTs the image there, then sets it on the room.
    public static void upload(Context context, Uri uri, UpdateCallback callback, String roomId) {
        // The session id is read before requireSession is called, and it goes into the query
        // string of the first GET.
        String sessionId = RequestSession.sSessionId;
        RoomDataManager.requireSession();
        String uaUrl = "https://api.example/chatroom/ua?s=" + sessionId + "&gt=c&f=" + "l";
        try {
            URL url = new URL(uaUrl);
            // Connections are opened directly on the calling thread, so upload has to run off the
            // Android main thread.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            String response = readStream(conn.getInputStream());
            conn.disconnect();
            JSONObject jsonResponse = new JSONObject(response);
            // The first response must hold r. When r is 0 it must also hold d, the upload address,
            // and k, the key that later identifies the image; a missing key throws JSONException
            // and ends in the -1 report.
            if (jsonResponse.getInt("r") == 0) {
                String uploadUrl = jsonResponse.getString("d");
                String imageKey = jsonResponse.getString("k");
                url = new URL(uploadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.addRequestProperty("Content-Type", "image/jpeg");
                InputStream in = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
                OutputStream out = null;
                int responseCode;
                try {
                    out = new BufferedOutputStream(conn.getOutputStream());
                    // The bytes are copied in chunks of up to 1024, so a 2,500-byte file goes out
                    // as 1024, 1024 and 452 bytes. read returns -1 at the end of the stream, which
                    // stops the loop.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    out.close();
                    // Setting out to null after the explicit close keeps the finally block from
                    // closing it a second time. The finally block still closes in and disconnects,
                    // even when writing throws.
                    out = null;
                    responseCode = conn.getResponseCode();
                } finally {
                    try {
                        in.close();
                        if (out != null) {
                            out.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                }
                if (responseCode == 200) {
                    SwitchCallback cb = new SwitchCallback(1, callback, imageKey);
                    // If the connection is lost at this point, 19235 is reported through the
                    // wrapper instead of the original callback.
                    if(!AppUtils.isNetworkConnected(context)) {
                        cb.onUpdate(19235, null);
                        return;
                    }
                    ServerUrls.workerPool.execute(new ProfileUpdateTask(roomId, null, imageKey, null, cb));
                } else {
                    // Any HTTP status other than 200 is passed to the caller as the result code.
                    callback.onUpdate(responseCode, null);
                }
            } else {
                // A non-zero r from the first step is passed on unchanged.
                callback.onUpdate(jsonResponse.getInt("r"), null);
            }
            // Each handled outcome returns here. Only IOException and JSONException fall through
            // to the -1 report below.
            return;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callback.onUpdate(-1, null);
    }

    private static String readStream(InputStream in) throws IOException {
        // The stream is decoded with the default charset, and lines are joined without separators,
        // which is enough for a single JSON body.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder builder = new StringBuilder();

        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }

        reader.close();
        String contents = builder.toString();
        return contents;
    }
}
