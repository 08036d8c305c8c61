package party.xlog.android.sdk.util

import android.content.Context
import android.net.ConnectivityManager
import app.device.SdkLog

object NetworkUtils {

    /**
     * True when the device has an active, connected network; false without a context or when the
     * state cannot be read.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        context ?: return false
        return try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            manager?.activeNetworkInfo?.isConnected == true
        } catch (e: Exception) {
            SdkLog.logException(e)
            false
        }
    }
}
