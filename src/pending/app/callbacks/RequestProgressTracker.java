/*
 * Accumulates progress and a maximum for a GraphRequest and notifies its callback once progress
 * has grown by the FacebookSdk.p() threshold since the last notice, or has reached the maximum.
 * Notices are posted through the Handler, or run on the calling thread when there is none.
 */
package app.callbacks;

import android.os.Handler;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;

  public final class RequestProgressTracker {
   private final GraphRequest request;
   private final Handler handler;
	private final long threshold;
  	private long progress;
  	private long maxProgress;
  	private long lastNotified;  
   public RequestProgressTracker(Handler handler,final GraphRequest request) 
   {
      this.handler=handler;
      this.request=request;
      threshold = FacebookSdk.p();
   }
    public final void addProgress(long num) {
		progress += num;
		// With threshold 100, lastNotified 0 and maxProgress 500, adding 60 then 50 notifies at
		// 110.
		if ((progress >= (lastNotified + threshold)) || (progress >= maxProgress)) {
			notifyProgress();
		}
	}  
   public final void addMaxProgress(long num) {
		maxProgress += num;
	}
	public final void notifyProgress() {
		// Until addMaxProgress raises the maximum above zero, or while the callback is not a
		// GraphRequest.e_2, nothing is sent and lastNotified stays put.
		if( progress > lastNotified ) {
			GraphRequest.b_2 callback = request.l();
			
			long max=maxProgress;
			if( max > 0 ) {
				if( callback instanceof GraphRequest.e_2 ) {
					Runnable r= new ProgressDispatchTask(callback, progress, maxProgress);
					Boolean ret=null==handler?null:handler.post(r);
                    if (ret == null ) {
                        // Without a handler, run the callback on this thread.
                        ((GraphRequest.e_2)callback).b();
                    }
					lastNotified = progress;
				}
			}
		}
	}

}
