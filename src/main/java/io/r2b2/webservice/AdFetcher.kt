package io.r2b2.webservice

import androidx.annotation.VisibleForTesting
import io.r2b2.error.exception.BidRequestFailureException
import io.r2b2.error.exception.BidResponseParsingException
import io.r2b2.webservice.model.BidRequestParams
import io.r2b2.webservice.model.BidResponseParams
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response
import org.json.JSONException

/**
 * Fetches one bid over HTTP and maps failures to bid request or parsing exceptions.
 */
internal object AdFetcher : IAdFetcher {

    @VisibleForTesting
    var r2b2WsClient: IR2b2WsClient = R2b2WsClient

    @Throws(BidRequestFailureException::class, BidResponseParsingException::class)
    override suspend fun fetchAd(
        requestParams: BidRequestParams
    ): BidResponseParams =
        withContext(Dispatchers.IO) {
            // The request is awaited on the IO dispatcher; a transport error (no connection, a
            // timeout) is a bid request failure too.
            val response = try {
                r2b2WsClient.sendBidRequest(requestParams)
            } catch (e: IOException) {
                throw BidRequestFailureException(e.message, e)
            }
            try {
                // Any non-2xx status is a failure before the body is read, so error bodies are
                // never parsed; the response is closed first.
                if (!response.isSuccessful) {
                    response.close()
                    throw BidRequestFailureException("Bid request failed, http code: ${response.code}")
                }
                BidResponseParams(readBody(response))
            } catch (e: JSONException) {
                throw BidResponseParsingException(e)
            }
        }

    /**
     * Reads the whole body as text and closes it; returns null when the response carries no body.
     */
    private fun readBody(response: Response): String? {
        val bodyAsString = response.body?.string()
        response.body?.close()
        return bodyAsString
    }
}
