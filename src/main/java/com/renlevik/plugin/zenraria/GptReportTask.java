/*
 * Posts a report to a fixed endpoint and passes the server's numeric reply to an UpdateCallback.
 * The URL carries the configured language, the session id, a type value packed from the selected
 * item's id and offset, and the server time; a non-empty payload is sent as the JSON body. The
 * callback gets the reply's "r" field, 195 when that field is absent, and 159 when any step of the
 * request or parsing throws. The callback runs on whichever thread runs this task.
 */
package com.renlevik.plugin.zenraria;

import android.text.TextUtils;

import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.ChatManager;

import callback.UpdateCallback;
import util.Pair2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class GptReportTask implements Runnable {

    public final UpdateCallback callback;
    public final String payload;
    public final int offset;

    public GptReportTask(UpdateCallback callback, String payload) {
        // The only constructor fixes offset at 9.
        this.offset = 9;
        this.payload = payload;
        this.callback = callback;
    }
    @Override
    public final void run() {
        int _offset = this.offset;
        String _payload = this.payload;
        UpdateCallback _callback = this.callback;

        try {
            // Both reads assume configLiveData already holds a Pair2 of config and item; if it is
            // empty, the cast chain throws and the catch reports 159.
            final String lan =  ((ZenraRiaHelper.ZenraRiaConfig) ((Pair2) ZenraRiaHelper.configLiveData.getValue()).first).language;
            int id = (((ZenraRiaHelper.ZenraRia) ((Pair2) ZenraRiaHelper.configLiveData.getValue()).second)).id;
            // The item id is shifted left by 7 and the offset by 2. For example, id 3 with offset
            // 9 gives 384 + 36 = 420.
            int gptType = (id << 7) + (_offset << 2);

            final String session = RequestSession.sSessionId;

            String urlStr = "https://cdn.example/g/gptreport?lan=" + lan +
                    "&s=" + session +
                    "&gt="+ gptType +
                    "&type=0" + "&f=l&vts=" + ChatManager.getServerTimeMillis();

            HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", "v8");
            connection.setReadTimeout(28000);
            connection.setConnectTimeout(28000);
            // When payload is null or empty, the POST still goes out, with an empty body.
            final PrintWriter writer = new PrintWriter(connection.getOutputStream());
            if (!TextUtils.isEmpty(_payload)) {
                writer.write(_payload);
            }
            writer.flush();
            writer.close();
            // getInputStream throws on an error status, which lands in the catch and reports 159.
            final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            final StringBuilder builder = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                builder.append(line);
            }
            // Failures while closing are ignored because the reply has already been read in full.
            try {
                reader.close();
            } catch (Exception ignored) {
            }
            try {
                connection.disconnect();
            } catch (Exception ignored) {
            }
            JSONObject json = new JSONObject(builder.toString());
            // A JSON reply without "r" yields 195; a reply that isn't JSON throws here and yields
            // 159.
            int result = json.optInt("r", 195);
            _callback.onUpdate(result, null);

        } catch (Exception e) {
            e.printStackTrace();
            _callback.onUpdate(159, null);
        }
    }
}
