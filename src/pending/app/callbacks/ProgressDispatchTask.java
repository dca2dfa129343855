/*
 * Runnable that casts its stored callback to GraphRequest.e_2 and calls b, for posting to a
 * Handler.
 */
package app.callbacks;

import com.facebook.GraphRequest;

  public final class ProgressDispatchTask implements Runnable {
	public final GraphRequest.b_2 callback;
   public ProgressDispatchTask(GraphRequest.b_2 callback,long current, long max) {
      this.callback = callback;
   }
   
   @Override
   public final void run() {
     ((GraphRequest.e_2)callback).b();
   }
}
