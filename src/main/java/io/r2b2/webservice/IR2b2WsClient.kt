/*
 * Sends the bid and impression report calls, suspending until the raw response arrives for the
 * caller to check.
 */
package io.r2b2.webservice

import io.r2b2.webservice.model.BidRequestParams
import io.r2b2.webservice.model.ImpressionReportParams
import okhttp3.Response

internal interface IR2b2WsClient {

    suspend fun sendBidRequest(params: BidRequestParams): Response

    suspend fun sendImpressionReportRequest(params: ImpressionReportParams): Response
}
