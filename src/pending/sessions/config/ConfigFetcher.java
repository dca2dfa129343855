package sessions.config;

import ic.o_2;

import java.util.Map;

import org.json.JSONObject;

import function.p_2;

/**
 * Interface only; each implementation decides how options are used and when the two callbacks run.
 */
public interface ConfigFetcher {
    /**
     * Fetches configuration.
     *
     * @param options Options for fetching the configuration.
     * @param onPlainRecords Callback receiving a JSON object.
     * @param onSecureRecord Callback receiving a string.
     * @param cont Continuation.
     * @return The result of fetching.
     */
    Object fetchConfig(
            Map<String, String> options,
            p_2<? super JSONObject, ? super lc.d_2<? super o_2>, ? extends Object> onPlainRecords,
            p_2<? super String, ? super lc.d_2<? super o_2>, ? extends Object> onSecureRecord,
            lc.d_2<? super o_2> cont);
}
