package com.melrabex.chatroulette.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/** A request whose reply lists its items under "d"; each is parsed by {@link #parseResponse}. */
public abstract class BaseListRequest<T> extends ApiRequest {

    /** The reply, the same object as {@link #response}. */
    public JSONObject result;
    public final ArrayList<T> items = new ArrayList<>();

    public BaseListRequest() {
        super(true, true);
    }

    /** One item of the reply; null leaves it out. */
    protected abstract Object parseResponse(JSONObject json) throws JSONException;

    /** The parsed items of the reply, or null when there is no reply or no list in it. */
    public Iterator iterator() {
        if (result == null) {
            return null;
        }
        final JSONArray list = result.optJSONArray("d");
        if (list == null) {
            return null;
        }
        final ArrayList<Object> parsed = new ArrayList<>();
        try {
            for (int i = 0; i < list.length(); i++) {
                final Object item = parseResponse(list.getJSONObject(i));
                if (item != null) {
                    parsed.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return parsed.iterator();
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getJSONResult() {
        final int r = super.getJSONResult();
        result = response;
        if (r != 0) {
            return r;
        }
        final Iterator i = iterator();
        if (i == null) {
            return ERROR_NO_REPLY;
        }
        while (i.hasNext()) {
            items.add((T) i.next());
        }
        return 0;
    }

    public ArrayList<T> getItems() {
        return items;
    }
}
