/*
 * Turns a banner mediation configuration into bid request parameters. It parses the ad id from the
 * server parameter named "parameter", then adds the ad size, the current consent state and the
 * cached app and device info. The helper objects must be initialized first, or their getters
 * throw.
 */
package io.r2b2.utils

import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

import io.r2b2.error.exception.InvalidR2b2AdIdFormatException
import io.r2b2.error.exception.R2b2AdIdNotProvidedException
import io.r2b2.webservice.model.BidRequestParams
import io.r2b2.webservice.model.R2b2AdId

object AdConfigUtils : IAdConfigUtils {
    override fun parseServerParameter(config: MediationBannerAdConfiguration): R2b2AdId {
        val adIdFromString = config.serverParameters.getString("parameter")
            ?: throw R2b2AdIdNotProvidedException()
        // Splits on every hyphen, so exactly four parts are needed. For example, "a-b-c-7" passes,
        // while "a-b-c" and "a-b-c-d-7" are rejected.
        val adIdParts = adIdFromString.split("-")
        if (adIdParts.size != 4) {
            throw InvalidR2b2AdIdFormatException(adIdFromString)
        }
        return try {
            // Only the fourth part must be an integer. For input like "a-b-c-x", the
            // NumberFormatException is rethrown as the format exception carrying the whole string.
            R2b2AdId(adIdParts[0], adIdParts[1], adIdParts[2], adIdParts[3].toInt())
        } catch (e: NumberFormatException) {
            throw InvalidR2b2AdIdFormatException(adIdFromString)
        }
    }

    override fun createBidRequestParams(config: MediationBannerAdConfiguration): BidRequestParams {
        val r2b2AdId = parseServerParameter(config)
        val adSize = config.adSize
        val gdprConsentData = GdprConsentUtils.getConsentState()
        return BidRequestParams(
            adSize.width,
            adSize.height,
            AdFormat.BANNER,
            AppInfoUtils.appId,
            AppInfoUtils.appName,
            DeviceInfoUtils.deviceInfo,
            r2b2AdId,
            gdprConsentData.gdprApplies,
            gdprConsentData.tcString
        )
    }
}
