/*
 * Contract for turning bid request parameters into parsed response parameters, with failures
 * signalled by the declared exceptions.
 */
package io.r2b2.webservice

import io.r2b2.error.exception.BidRequestFailureException
import io.r2b2.error.exception.BidResponseParsingException
import io.r2b2.webservice.model.BidRequestParams
import io.r2b2.webservice.model.BidResponseParams

internal interface IAdFetcher {

    @Throws(BidRequestFailureException::class, BidResponseParsingException::class)
    suspend fun fetchAd(
        requestParams: BidRequestParams
    ): BidResponseParams
}
