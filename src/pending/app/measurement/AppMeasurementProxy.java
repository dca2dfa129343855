/*
 * Wraps a measurement delegate and forwards every call to it, returning the delegate's results
 * unchanged. Each public method makes exactly one call on the delegate, so the wrapper adds no
 * state, checks or threading of its own. The delegate must be non-null for any call to work.
 */
package app.measurement;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzdn;

import app.events.MeasurementEventListener;

import java.util.List;
import java.util.Map;

public final class AppMeasurementProxy {
    private final zzdn delegate;

    /**
     * ProxyListener adds no members to MeasurementEventListener, so the cast in registerListener
     * always succeeds.
     */
    public interface ProxyListener extends MeasurementEventListener {
    }

    public AppMeasurementProxy(zzdn delegate) {
        this.delegate = delegate;
    }

    public final void clearConditionalUserProperty(String name) {
        this.delegate.zzb(name);
    }

    public final void logEvent(String origin, String name, Bundle bundle) {
        this.delegate.zza(origin, name, bundle);
    }

    public final void setConditionalUserProperty(String conditionalUserProperty) {
        this.delegate.zzc(conditionalUserProperty);
    }

    public final long getMaxUserProperties() {
        return this.delegate.zza();
    }

    public final String getAppInstanceId() {
        return this.delegate.zzd();
    }

    public final String getCurrentScreenName() {
        return this.delegate.zzf();
    }

    public final List<Bundle> getConditionalUserProperties(String name, String prefix) {
        return this.delegate.zza(name, prefix);
    }

    public final String getCurrentScreenClass() {
        return this.delegate.zzg();
    }

    public final String getGmpAppId() {
        return this.delegate.zzh();
    }

    public final String getAppIdOrigin() {
        return this.delegate.zzi();
    }

    public final int getUserPropertyCount(String value) {
        return this.delegate.zza(value);
    }

    public final Map<String, Object> getUserProperties(String origin, String prefix, boolean includeInternal) {
        return this.delegate.zza(origin, prefix, includeInternal);
    }

    public final void logEventInternal(String name, Bundle bundle, String origin) {
        // The arguments reach the delegate in the order name, origin, bundle, which differs from
        // this method's own parameter order.
        this.delegate.zzb(name, origin, bundle);
    }

    public final void setDefaultEventParameters(Bundle params) {
        // This method and performActionWithParams call the same delegate method and differ only in
        // the flag: false here, with the result dropped, and true there, with the Bundle returned.
        this.delegate.zza(params, false);
    }

    public final Bundle performActionWithParams(Bundle params) {
        return this.delegate.zza(params, true);
    }

    public final void registerListener(ProxyListener listener) {
        this.delegate.zza((MeasurementEventListener) listener);
    }

    public final void setConsent(Bundle bundle) {
        this.delegate.zza(bundle);
    }

    public final void setConditionalUserPropertyInternal(Bundle bundle) {
        this.delegate.zzb(bundle);
    }

    public final void setCurrentScreen(Activity screenClass, String screenName, String screenId) {
        this.delegate.zza(screenClass, screenName, screenId);
    }

    public final void setUserProperty(String origin, String name, Object value) {
        // Calls from this wrapper always pass true as the last argument.
        this.delegate.zza(origin, name, value, true);
    }
}
