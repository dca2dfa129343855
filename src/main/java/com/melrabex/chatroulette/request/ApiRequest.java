package com.melrabex.chatroulette.request;

import org.json.JSONObject;

/**
 * One call to the app's server: subclasses fill {@link #request} and name the URL; the reply is
 * a JSON object whose "r" is the result code (0 is success).
 */
public abstract class ApiRequest {

    /** No reply, or a reply that could not be read. */
    static final int ERROR_NO_REPLY = 888;
    /** A session is needed and there is none. */
    static final int ERROR_NO_SESSION = 103;

    protected final RequestParams request = new RequestParams();
    protected final boolean mAddSessionId;
    private final boolean post;
    private int readTimeout = 20000;

    public JSONObject response;

    /**
     * @param addSessionId sends s=&lt;session id&gt; and needs a session
     * @param post POST the parameters as a form; else GET with them in the query
     */
    public ApiRequest(final boolean addSessionId, final boolean post) {
        this.mAddSessionId = addSessionId;
        this.post = post;
    }

    protected abstract String getRequestURL();

    /** Sends the request; null when it fails. */
    protected JSONObject getJSON() {
        try {
            return request.send(getRequestURL(), mAddSessionId, post, readTimeout);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getJSONResult() {
        if (mAddSessionId && RequestSession.sSessionId == null) {
            return ERROR_NO_SESSION;
        }
        response = getJSON();
        if (response == null) {
            return ERROR_NO_REPLY;
        }
        return response.optInt("r", ERROR_NO_REPLY);
    }

    public int getJSONResult(final int readTimeoutMs) {
        this.readTimeout = readTimeoutMs;
        return getJSONResult();
    }

    public long getMessageId() {
        return 0;
    }
}
