/*
 * Caches the package name as the app id and the display label as the app name. Both getters throw
 * until initialize runs, and a later initialize overwrites both values.
 */
package io.r2b2.utils

import android.content.Context

import io.r2b2.error.fatal.AppInfoUtilsNotInitializedException

object AppInfoUtils {
    val appId: String
        get() {
            return appIdStore ?: throw AppInfoUtilsNotInitializedException()
        }

    val appName: String
        get() {
            return appNameStore ?: throw AppInfoUtilsNotInitializedException()
        }

    private var appIdStore: String? = null
    private var appNameStore: String? = null

    fun initialize(context: Context) {
        appIdStore = context.packageName
        appNameStore = context.applicationInfo.loadLabel(context.packageManager).toString()
    }
}
