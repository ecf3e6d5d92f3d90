package io.r2b2.utils

import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

import io.r2b2.error.exception.AdSizeNotProvidedException
import io.r2b2.error.exception.InvalidR2b2AdIdFormatException
import io.r2b2.error.exception.R2b2AdIdNotProvidedException
import io.r2b2.webservice.model.BidRequestParams
import io.r2b2.webservice.model.R2b2AdId

/**
 * Turns a mediation banner configuration into an ad id and bid request parameters.
 */
interface IAdConfigUtils {
    /**
     * @exception R2b2AdIdNotProvidedException
     * @exception InvalidR2b2AdIdFormatException
     */
    @Throws(InvalidR2b2AdIdFormatException::class)
    fun parseServerParameter(config: MediationBannerAdConfiguration): R2b2AdId

    /**
     * In AdConfigUtils, ad id parsing runs before the consent, app and device lookups, so ad id
     * errors surface first.
     *
     * @exception R2b2AdIdNotProvidedException
     * @exception InvalidR2b2AdIdFormatException
     * @exception AppInfoUtilsNotInitializedException
     * @exception DeviceInfoUtilsNotInitializedException
     */
    @Throws(
        AdSizeNotProvidedException::class,
        R2b2AdIdNotProvidedException::class,
        InvalidR2b2AdIdFormatException::class
    )
    fun createBidRequestParams(config: MediationBannerAdConfiguration): BidRequestParams
}
