/*
 * Dispatches incoming Binder transactions to a ServiceCallbackInterface callback by transaction
 * code. Codes above 0x00ffffff go to Binder's own handling first, and all other codes must carry
 * this object's interface descriptor. Codes 2, 4 and 5 pass an id and a Bundle, code 3 passes only
 * the id, and code 6 passes a Bundle. Code 7 and codes 8 to 13 consume their payload and call a
 * no-argument callback. Each case calls ParcelHelper.finishRead before invoking the callback.
 */
package app.multidex;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ListenerBinderStub extends Binder implements IInterface {
   @Override
   public final IBinder asBinder() {
      return this;
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
      // 0x00ffffff is Binder's last user transaction code, so larger codes are system ones; if
      // super does not handle one, the switch below returns false for it.
      if (code > 0x00ffffff) {
         if (super.onTransact(code, data, reply, flags)) {
            return true;
         }
      } else {
         // enforceInterface throws SecurityException when the parcel's interface token differs
         // from this descriptor, so a mismatched call never reaches a callback.
         data.enforceInterface(getInterfaceDescriptor());
      }
      // The cast requires the object to be a ServiceCallbackBinder; any other subclass fails here
      // with ClassCastException.
      final ServiceCallbackInterface receiver = (ServiceCallbackBinder) this;
      int receiverId;
      Bundle bundle;
      switch (code) {
         case 2:
            receiverId = data.readInt();
            // Arguments must be read in the exact order the sending side wrote them; reading the
            // Bundle before the id would misparse the parcel.
            bundle = (Bundle) ParcelHelper.readTypedObject(data, Bundle.CREATOR);
            ParcelHelper.finishRead(data);
            receiver.onNotify(receiverId, bundle);
            return true;
         case 3:
            receiverId = data.readInt();
            // The Bundle is read only to consume it from the parcel; onCancel receives just the
            // id.
            ParcelHelper.readTypedObject(data, Bundle.CREATOR);
            ParcelHelper.finishRead(data);
            receiver.onCancel(receiverId);
            return true;
         case 4:
            receiverId = data.readInt();
            bundle = (Bundle) ParcelHelper.readTypedObject(data, Bundle.CREATOR);
            ParcelHelper.finishRead(data);
            receiver.onUpdate(receiverId, bundle);
            return true;
         case 5:
            receiverId = data.readInt();
            bundle = (Bundle) ParcelHelper.readTypedObject(data, Bundle.CREATOR);
            ParcelHelper.finishRead(data);
            receiver.onComplete(receiverId, bundle);
            return true;
         case 6:
            bundle = (Bundle) ParcelHelper.readTypedObject(data, Bundle.CREATOR);
            ParcelHelper.finishRead(data);
            receiver.onStart(bundle);
            return true;
         case 7:
            // The typed list is read and discarded, because onPause takes no arguments.
            data.createTypedArrayList(Bundle.CREATOR);
            ParcelHelper.finishRead(data);
            receiver.onPause();
            return true;
         case 8:
            // Codes 8 to 13 share one shape: one Bundle is consumed and then a no-argument
            // callback runs.
            ParcelHelper.readTypedObject(data, Bundle.CREATOR);
            ParcelHelper.finishRead(data);
            receiver.onResume();
            return true;
         case 9:
            ParcelHelper.readTypedObject(data, Bundle.CREATOR);
            ParcelHelper.finishRead(data);
            receiver.onStop();
            return true;
         case 10:
            ParcelHelper.readTypedObject(data, Bundle.CREATOR);
            ParcelHelper.finishRead(data);
            receiver.onError();
            return true;
         case 11:
            ParcelHelper.readTypedObject(data, Bundle.CREATOR);
            ParcelHelper.finishRead(data);
            receiver.onFinish();
            return true;
         case 12:
            ParcelHelper.readTypedObject(data, Bundle.CREATOR);
            ParcelHelper.finishRead(data);
            receiver.onReset();
            return true;
         case 13:
            ParcelHelper.readTypedObject(data, Bundle.CREATOR);
            ParcelHelper.finishRead(data);
            receiver.onClose();
            return true;
         default:
            // Unknown codes, including 1, report the transaction as not handled.
            return false;
      }
   }
}
