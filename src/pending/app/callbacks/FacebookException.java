/*
 * RuntimeException for Facebook errors whose toString returns the bare message, or "" when there
 * is none.
 */
package app.callbacks;

import com.facebook.FacebookSdk;
import com.facebook.internal.l_2;

import java.util.Random;

public class FacebookException extends RuntimeException
{
   public FacebookException(String str) {
      super(str);
      final Random rand=new Random();
      // Only this constructor reports: the message must be non-null and the SDK initialized, and
      // nextInt(100) > 50 holds for 49 of 100 values, about 49% of instances.
      if (getMessage() != null && FacebookSdk.isInitialized() && rand.nextInt(100)>50) {
         l_2 featureManager = l_2.a;
         l_2.a(new CallbackAdapter(str,0), l_2.b_2.ErrorReport);
      }
   }
	public FacebookException() {
      
	}
	public FacebookException(String str, Throwable th) 
   {
		super(str, th);
	}
	public FacebookException(Throwable th) {
		super(th);
	}
 	@Override public String toString() {
		String message = getMessage();
		return message != null?message:"";
	}
}
