/*
 * Fetches a list by id from a caller-given base URL plus "e". It sends the timestamp "ts" from a
 * static field shared by all instances, so a successful reply carrying "ts" changes what the next
 * ListRequest sends; setLastTimestamp sets the field directly. Entries are wrapped as JsonRecord
 * and collected into items.
 */
package com.melrabex.chatroulette.request;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import app.effect.JsonRecord;

public final class ListRequest extends BaseListRequest {

	private final String url;
	private static long ts;
	
	public ListRequest(final String listId, final String baseUrl){
		super();
		this.url = baseUrl;
		this.request.putString("l", listId);
		// Zero or negative timestamps are not sent.
		if( ts > 0 ){
			this.request.putLong(ts, "ts");
		}
	}
	
	/**
	 * Sets the timestamp sent with later list requests.
	 * @param timeStamp
	 */
	public static void setLastTimestamp(final long timeStamp){
		ts = timeStamp;
	}
	
	@Override
	protected Object parseResponse(JSONObject jsonPiece) {
		return JsonRecord.wrap(jsonPiece);
	}
	
	@Override
	public int getJSONResult(){
		try{
			if(RequestSession.sSessionId == null && mAddSessionId){
				return 103;
			}
			result = request.post(getRequestURL(), true);
			final int rc = result.getInt("r");
			if( rc == 0 ){
				if(result.has("ts")){
					ts = result.getLong("ts");
				}
				
				final ArrayList<JsonRecord> mutant = items;
				Iterator i = iterator();
				if(i != null){
					while( i.hasNext() ){
						final JsonRecord co = (JsonRecord) i.next();
						if( co != null ){
							mutant.add( co );	
						}
					}
					return 0;
				}
				
				return 888;
			}else{
				return rc;
			}
			
		}catch (final Exception e) {
			e.printStackTrace();
			return 888;
		}
	}

	@Override
	protected String getRequestURL() {
		return url + "e";
	}
}
