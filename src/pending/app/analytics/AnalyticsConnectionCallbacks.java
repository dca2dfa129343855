/*
 * Declares a final class with no members of its own that implements the interface it names.
 */
package app.analytics;

public final class AnalyticsConnectionCallbacks implements com.google.android.gms.common.api.a_2.d_2 {

}
