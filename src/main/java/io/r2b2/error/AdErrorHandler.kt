/*
 * Translates each R2b2Exception into a log entry, a call to the optional global R2b2Listener and,
 * for ad-load failures, an AdError passed to the mediation load callback given at construction.
 * onError picks a code and message for each exception type. Load failures go through reportError,
 * while the two impression-report failures are only logged and forwarded to the listener, never to
 * adLoadCallback.
 */
package io.r2b2.error

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import io.r2b2.Constants
import io.r2b2.error.exception.AdSizeNotProvidedException
import io.r2b2.error.exception.BidRequestFailureException
import io.r2b2.error.exception.BidRequestNotFilledException
import io.r2b2.error.exception.BidResponseParsingException
import io.r2b2.error.exception.ImpressionReportMissingSourceException
import io.r2b2.error.exception.ImpressionReportRequestException
import io.r2b2.error.exception.InvalidR2b2AdIdFormatException
import io.r2b2.error.exception.R2b2AdIdNotProvidedException
import io.r2b2.error.exception.R2b2Exception
import io.r2b2.error.exception.UiAdLoadFailedException
import io.r2b2.mediation.R2b2Listener

/**
 * Handles adapter callback notifications and parses errors to user content
 */
class AdErrorHandler(
        private val adLoadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
) {

    /**
     * Parses the exception into a user message and the type of exception to be sent to a callback
     */
    fun onError(error: R2b2Exception) {
        // A missing fill maps to AdMob's own no-fill code, and the other load failures use the
        // private 3000–3005 codes in the r2b2 domain. For example, a BidResponseParsingException
        // becomes AdError(3004, "Bid response has an invalid format...", "r2b2"). The UI message
        // appends the cause straight after "failed", or nothing when the cause is null.
        when (error) {
            is InvalidR2b2AdIdFormatException -> reportError(error, ERROR_INVALID_R2B2_AD_ID_FORMAT, "Invalid R2B2 Ad id format: ${error.id}")

            is R2b2AdIdNotProvidedException -> reportError(error, ERROR_R2B2_AD_ID_NOT_PROVIDED, "R2B2 Ad id not provided")

            is AdSizeNotProvidedException -> reportError(error, ERROR_ADSIZE_NOT_PROVIDED, "AdSize not provided")

            is BidRequestNotFilledException -> reportError(error, AdRequest.ERROR_CODE_NO_FILL, "No ad was returned due to lack of ad inventory.")

            is BidResponseParsingException -> reportError(error, ERROR_BID_RESPONSE_PARSE_EXCEPTION, "Bid response has an invalid format and could not be parsed")

            is BidRequestFailureException -> reportError(error, ERROR_BID_REQUEST_FAILURE, "BidRequest failure: $error")

            is UiAdLoadFailedException -> reportError(error, ERROR_UI_AD_LOAD_FAILED, "Ad display failed${error.cause ?: ""}")

            is ImpressionReportRequestException -> {
                // Impression-report failures leave the load callback untouched.
                R2b2Listener.listener?.onError(error)
                Log.e(Constants.LOG_TAG, "Impression report failed: $error")
            }
            is ImpressionReportMissingSourceException -> {
                R2b2Listener.listener?.onError(error)
                Log.e(Constants.LOG_TAG, "Impression report could not been send to server, source parameter is missing")
            }
        }
    }

    /**
     * Notifies the listener (skipped when none is registered), logs the message, then fails the
     * load, so the same text is both logged and sent as the AdError message.
     */
    private fun reportError(error: R2b2Exception, errorCode: Int, errorMessage: String) {
        R2b2Listener.listener?.onError(error)
        Log.e(Constants.LOG_TAG, errorMessage)
        adLoadCallback.onFailure(AdError(errorCode, errorMessage, ERROR_DOMAIN))
    }

    companion object {

        const val ERROR_DOMAIN = "r2b2"

        /**
         * These codes are distinct from one another, so each one identifies which exception caused
         * the failure within ERROR_DOMAIN.
         */
        private const val ERROR_ADSIZE_NOT_PROVIDED = 3000
        private const val ERROR_INVALID_R2B2_AD_ID_FORMAT = 3001
        private const val ERROR_R2B2_AD_ID_NOT_PROVIDED = 3002
        private const val ERROR_UI_AD_LOAD_FAILED = 3003
        private const val ERROR_BID_RESPONSE_PARSE_EXCEPTION = 3004
        private const val ERROR_BID_REQUEST_FAILURE = 3005
    }
}
