/*
 * Binder proxy for FlagProvider, built on zza with the remote interface descriptor. Only classes
 * in app.flags can construct it.
 */
package app.flags;

import android.os.IBinder;

import com.google.android.gms.internal.flags.zza;

final public class FlagProviderClient extends zza implements FlagProvider {

    /* package */ FlagProviderClient(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.flags.IFlagProvider");
    }
}
