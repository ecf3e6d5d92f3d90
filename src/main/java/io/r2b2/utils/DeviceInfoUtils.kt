/*
 * Takes a DeviceInfo snapshot once in initialize and serves it from deviceInfo, which throws until
 * then. Values are never refreshed, so later rotation or locale changes only show up if initialize
 * runs again.
 */
package io.r2b2.utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.telephony.TelephonyManager

import io.r2b2.error.fatal.DeviceInfoUtilsNotInitializedException
import io.r2b2.model.DeviceInfo

import java.util.Locale

object DeviceInfoUtils {
    val deviceInfo: DeviceInfo
        get() {
            return deviceInfoStore ?: throw DeviceInfoUtilsNotInitializedException()
        }

    private var deviceInfoStore: DeviceInfo? = null

    fun initialize(context: Context) {
        // Metrics come from system resources rather than the passed context, and height and width
        // are in pixels for the orientation at that moment.
        val displayMetrics = Resources.getSystem().displayMetrics
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        deviceInfoStore = DeviceInfo(
            telephonyManager.networkOperatorName,
            Locale.getDefault().language,
            "Android",
            Build.MANUFACTURER,
            Build.MODEL,
            displayMetrics.heightPixels,
            displayMetrics.widthPixels
        )
    }
}
