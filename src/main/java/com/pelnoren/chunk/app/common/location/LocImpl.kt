/*
 * Gets a location fix from Google Play services' fused provider and hands it to the registered
 * Loc.Callback on a background task. start() checks permissions, creates the client, runs a
 * location-settings check, and then both requests live updates with this object as the listener
 * and reads the cached last location. The first live result is reported with the time elapsed
 * since the request, and the updates are then stopped. The lock makes callback calls from separate
 * background tasks run one at a time.
 */
package com.pelnoren.chunk.app.common.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.utils.LogUtil
import party.xlog.android.sdk.LogApi
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class LocImpl : LocationCallback(), Loc {
    companion object {
        private const val TAG = "GoogleLocImpl"
    }

    /**
     * Null until the first start(), and set back to null by stop().
     */
    private var fusedLocationClient : FusedLocationProviderClient? = null

    // 当前请求定位时间戳
    private var requestTime = 0L

    private val request by lazy {
        // The 10000 ms interval is built once on first use and reused by every request.
        LocationRequest.Builder(10000).build()
    }

    private var callback: Loc.Callback? = null

    /**
     * Set true only after requestLocationUpdates succeeds, and cleared by stop().
     */
    private var isRunning = false

    private val locker = ReentrantLock()

    /** 设置回调  */
    override fun setCallback(callback: Loc.Callback?) {
        this.callback = callback
    }

    override fun start(context: Context) {
        context.let {
            // While a live request is outstanding, a further start() does nothing.
            if (isRunning) {
                return
            }

            // 判断定位权限
            if (ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(it,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Either the fine or the coarse permission is enough; with neither, start()
                // returns without any callback.
                return
            }

            // 获取定位客户端
            if (fusedLocationClient == null) {
                // If any Throwable leaves the client null, the ?.let blocks below skip both the
                // live request and the cached read.
                fusedLocationClient = try {
                    LocationServices.getFusedLocationProviderClient(it)
                } catch (e: Throwable) {
                    null
                }
            }

            val builder = LocationSettingsRequest.Builder()
            val client = LocationServices.getSettingsClient(it)
            // The settings request has no location requests added.
            client.checkLocationSettings(builder.build())
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // The cached read below runs whatever the outcome of the settings check,
                        // but the live request runs only when the check succeeds.
                        fusedLocationClient?.let { locationClient ->
                            try {
                                // 请求定位
                                requestTime = System.currentTimeMillis()
                                // Play services runs this completion listener on the main thread,
                                // so updates are delivered on that thread's looper.
                                locationClient.requestLocationUpdates(request, this@LocImpl, Looper.myLooper())
                                // Set after the request call, so a SecurityException leaves it
                                // false and a later start() can try again.
                                isRunning = true
                            } catch (e: SecurityException) {
                                LogUtil.d(TAG, "Lost location permission. Could not request updates. $e")
                                LogApi.ins().report(e, "LocGoogle")
                            }
                        }
                    }

                    // 读取缓存定位
                    fusedLocationClient?.lastLocation?.let { location ->
                        location
                            .addOnFailureListener { e ->
                                LogUtil.d(TAG, "lastLocation.OnFailureListener ${e.message ?: ""},${e.cause}")
                                LogApi.ins().report(e, "LocGoogle#F")
                            }
                        location
                            .addOnSuccessListener { loc ->
                                LogUtil.d(TAG, "lastLocation.OnSuccessListener ${getLocationText(loc)}")
                                // A cached fix is reported with the default duration of -1, and a
                                // null cached location produces no callback.
                                updateLocationAsync(loc)
                            }
                    }
                }
        }
    }

    /** 停止定位  */
    private fun stop() {
        if (!isRunning) {
            return
        }

        // Dropping the client after removal means the next start() creates a new one.
        fusedLocationClient?.let { locationClient ->
            try {
                locationClient.removeLocationUpdates(this)
                fusedLocationClient = null
                isRunning = false
            } catch (e: SecurityException) {
                LogUtil.e(TAG, "Lost location permission. Could not remove updates. $e")
            }
        }
    }

    /**
     * Duration is now minus requestTime; for example, a request at 1000 ms and a result at 3500 ms
     * report 2500.
     */
    override fun onLocationResult(locationResult: LocationResult) {
        LogUtil.d(TAG, "onLocationResult ${getLocationText(locationResult.lastLocation)}")

        // 更新定位
        updateLocationAsync(locationResult.lastLocation, System.currentTimeMillis() - requestTime)

        // 停止定位
        stop()
    }

    /**
     * For example, "(1.5,2.5),provider:fused,accuracy:10.0,time:123", or "Unknown location" for
     * null.
     */
    fun getLocationText(location: Location?): String {
        return location?.let {
            "(${it.latitude},${it.longitude}),provider:${it.provider ?: ""},accuracy:${location.accuracy},time:${location.time}"
        } ?: "Unknown location"
    }

    /**
     * The default of -1 marks a fix with no measured duration, which is how the cached location is
     * reported.
     */
    private fun updateLocationAsync(info: Location?, duration: Long = -1) {
        Task(0) { _, _, _ ->
            locker.withLock {
                info?.apply {
                    callback?.onLocGoogleSuccess(time, longitude, latitude, duration)
                }
            }
        }.postToBackground()
    }
}
