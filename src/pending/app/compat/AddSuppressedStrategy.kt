/*
 * Attaches one exception to another as suppressed. Throwable.addSuppressed is used when the
 * Android API level is 19 or higher, or when no level can be read; otherwise the call goes to the
 * base strategy.
 */
package app.compat

import app.platform.BaseSuppressedStrategy

open class AddSuppressedStrategy : BaseSuppressedStrategy() {

    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        val sdkInt = SdkIntHolder.sdkInt
        // A null level means the reflective lookup failed, as it does off Android, so the standard
        // method is used.
        if (sdkInt == null || sdkInt >= 19) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    /**
     * The nested object is initialised on first access, so the reflective lookup runs once, on the
     * first addSuppressed call.
     */
    private object SdkIntHolder {
        val sdkInt: Int? = getSdkInt()
    }
}

// Reads Build.VERSION.SDK_INT reflectively; null when not on Android or not positive.
private fun getSdkInt(): Int? {
    return runCatching {
        (Class.forName("android.os.Build\$VERSION")
            .getField("SDK_INT")
            .get(null) as? Int)
            ?.takeIf { it > 0 }
    }.getOrNull()
}
