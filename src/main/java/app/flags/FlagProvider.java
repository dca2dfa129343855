/*
 * Binder interface for reading typed flag values, plus init, which takes a wrapped context. Each
 * getter takes a String, a value of the returned type and an int package id. FlagProviderClient
 * implements it as a proxy.
 */
package app.flags;

import android.os.IInterface;

public interface FlagProvider extends IInterface {
    void init(com.google.android.gms.dynamic.IObjectWrapper context);

    /**
     * 获取指定对应的值
     */
    boolean getBooleanFlagValue(String defValue, boolean value, int packageId);

    /**
     * 获取指定对应的值
     */
    int getIntFlagValue(String defValue, int value, int packageId);

    /**
     * 获取指定对应的值
     */
    long getLongFlagValue(String defValue, long value, int packageId)
            ;

    /**
     * 获取指定对应的值
     */
    String getStringFlagValue(String defValue, String value, int packageId)
            ;
}
