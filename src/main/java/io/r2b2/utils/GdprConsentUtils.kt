/*
 * Reads GDPR consent from the app's default shared preferences using the IAB TCF keys. initialize
 * must run before getConsentState, which otherwise throws.
 */
package io.r2b2.utils

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import io.r2b2.error.fatal.GdprConsentUtilsNotInitializedException
import io.r2b2.model.GdprConsentData

object GdprConsentUtils {
    private var sharedPreferencesStore: SharedPreferences? = null

    fun initialize(context: Context) {
        sharedPreferencesStore = PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun getConsentState(): GdprConsentData {
        val sharedPreferences = sharedPreferencesStore ?: throw GdprConsentUtilsNotInitializedException()

        // Read fresh on each call. A missing gdprApplies key yields 0, and a missing TC string
        // yields null.
        return GdprConsentData(
            sharedPreferences.getInt("IABTCF_gdprApplies", 0),
            sharedPreferences.getString("IABTCF_TCString", null)
        )
    }
}
