/*
 * Callbacks that follow an adapter's lifecycle: initialization, the load request, errors, raw bid
 * request and response traffic, loading into the view, display and impression reporting.
 */
package io.r2b2.mediation

import io.r2b2.error.exception.R2b2Exception

interface AdMediationAdapterListener {
    fun onAdapterInitializedSuccessfully()
    fun onBannerLoadRequested()
    fun onError(ex: R2b2Exception)
    fun onBidRequest(url: String, headers: Iterable<Pair<String, String>>, requestBody: String?)
    fun onBidResponse(headers: Iterable<Pair<String, String>>, responseBody: String?)
    fun onAdLoadedIntoView()
    fun onAdDisplayed()
    fun onImpressionReportSent()
}
