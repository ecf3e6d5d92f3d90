/*
 * Loads one banner for a Google mediation request. execute builds bid request params from the
 * config and fetches a bid on a main-thread coroutine. A non-empty, parseable response is then
 * handed to a Prebid DisplayView. The view's listener reports success to the mediation callback
 * and, once the ad is displayed, sends an impression report. Every failure goes through
 * errorHandler, which wraps the same callback, and onDestroy releases the scope and the view.
 */
package io.r2b2.adHandler

import androidx.annotation.VisibleForTesting

import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

import io.r2b2.error.AdErrorHandler
import io.r2b2.error.exception.BidRequestNotFilledException
import io.r2b2.error.exception.BidResponseParsingException
import io.r2b2.error.exception.ImpressionReportMissingSourceException
import io.r2b2.error.exception.ImpressionReportRequestException
import io.r2b2.error.exception.R2b2Exception
import io.r2b2.error.exception.UiAdLoadFailedException
import io.r2b2.mediation.R2b2Listener
import io.r2b2.utils.AdConfigUtils
import io.r2b2.utils.IAdConfigUtils
import io.r2b2.webservice.AdFetcher
import io.r2b2.webservice.IAdFetcher
import io.r2b2.webservice.R2b2WsClient
import io.r2b2.webservice.model.BidRequestParams
import io.r2b2.webservice.model.BidResponseParams
import io.r2b2.webservice.model.ImpressionReportParams

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.display.DisplayView
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener
import org.prebid.mobile.rendering.errors.AdException
import org.prebid.mobile.rendering.models.AdConfiguration

class BannerAdHandler(
	val config: MediationBannerAdConfiguration,
	val callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
) : BaseAdHandler() {

	/**
	 * Errors and success both end at the same mediation callback.
	 */
	private val errorHandler = AdErrorHandler(callback)

	private var displayView: DisplayView? = null

	/**
	 * The coroutine reads this only when it runs, so a replacement must be set before execute.
	 */
	@VisibleForTesting
	internal var adFetcher: IAdFetcher = AdFetcher

	@VisibleForTesting
	var adConfigUtils: IAdConfigUtils = AdConfigUtils

	/**
	 * Launched blocks run on the main thread, so callback and listener calls happen there. Because
	 * the scope has its own Job, cancel in onDestroy stops them.
	 */
	private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

	private suspend fun fetchAdFromServer(bidRequestParams: BidRequestParams): BidResponseParams? {
		// Only an R2b2Exception is caught; any other exception is thrown on in the coroutine.
		return try {
			adFetcher.fetchAd(bidRequestParams)
		} catch (e: R2b2Exception) {
			// The error is reported on the main thread, and null tells execute to stop there.
			withContext(Dispatchers.Main) {
				errorHandler.onError(e)
			}
			null
		}
	}

	private fun processBidResponse(request: BidRequestParams, response: BidResponseParams) {
		// An empty response counts as no fill, and no view is built.
		if (response.isEmpty) {
			errorHandler.onError(BidRequestNotFilledException())
			return
		}

		val responseForDisplayView = BidResponse(response.json)
		// Prebid parses the raw JSON itself, and a parse error ends the load before any view
		// exists.
		if (responseForDisplayView.hasParseError()) {
			val parseError = responseForDisplayView.parseError
			errorHandler.onError(BidResponseParsingException(parseError))
			return
		}

		val adConfiguration = AdConfiguration().also {
			it.adUnitIdentifierType = AdConfiguration.AdUnitIdentifierType.BANNER
		}

		displayView = DisplayView(
			config.context,
			object : DisplayViewListener {
				override fun onAdLoaded() {
					// If displayView is null, neither the callback nor the listener is called.
					// MediationBannerAd { it } hands the view to mediation as the banner's view.
					displayView?.let {
						callback.onSuccess(MediationBannerAd { it })
						R2b2Listener.listener?.onAdLoadedIntoView()
					}
				}

				override fun onAdFailed(exception: AdException?) {
					errorHandler.onError(UiAdLoadFailedException(exception))
				}

				override fun onAdDisplayed() {
					R2b2Listener.listener?.onAdDisplayed()
					// A report is sent each time this fires.
					sendImpressionReportToServer(request, response)
				}

				override fun onAdClicked() {}
				override fun onAdClosed() {}
			},
			adConfiguration,
			responseForDisplayView
		)
	}

	private fun sendImpressionReportToServer(request: BidRequestParams, response: BidResponseParams) {
		// The source comes from the winning bid's r2b2 extension. Without it, no report request is
		// made and the error goes to the callback.
		val source = response.winningBid?.ext?.r2b2?.source
		if (source == null) {
			errorHandler.onError(ImpressionReportMissingSourceException())
			return
		}

		val params = ImpressionReportParams(request.r2b2AdId, source)
		scope.launch {
			try {
				// Only an IOException is caught here, and a non-success status becomes a request
				// exception carrying the code.
				val response = R2b2WsClient.sendImpressionReportRequest(params)
				// Only the status is read, so the response is closed at once.
				response.close()
				if (!response.isSuccessful) {
					errorHandler.onError(ImpressionReportRequestException("Impression report response code: ${response.code}"))
				} else {
					R2b2Listener.listener?.onImpressionReportSent()
				}
			} catch (e: IOException) {
				errorHandler.onError(ImpressionReportRequestException(e))
			}
		}
	}

	override fun execute() {
		// The listener hears of the request before any params are built.
		R2b2Listener.listener?.onBannerLoadRequested()

		try {
			// A config that can't be turned into params throws synchronously, so the error is
			// reported and no coroutine is launched.
			val bidRequestParams = adConfigUtils.createBidRequestParams(config)

			scope.launch {
				// A null result means the error was already reported, so processing is skipped.
				fetchAdFromServer(bidRequestParams)?.let {
					processBidResponse(bidRequestParams, it)
				}
			}
		} catch (e: R2b2Exception) {
			errorHandler.onError(e)
		}
	}

	override fun onDestroy() {
		// A fetch or report still in flight is cancelled, so nothing is built or reported after destroy.
		scope.cancel()
		// displayView is still null if no response got as far as building it.
		displayView?.destroy()
	}
}
