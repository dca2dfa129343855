/*
 * Single-method callback that receives a GraphRequest in onCompleted.
 */
package app.callbacks;

import com.facebook.GraphRequest;

public interface GraphRequestCallback {
	void onCompleted(GraphRequest response);
}
