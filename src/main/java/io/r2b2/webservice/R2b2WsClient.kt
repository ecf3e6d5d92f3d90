/*
 * Builds and sends the bid and impression report HTTP requests against the server URL from
 * MediationConfig. Each send builds a new OkHttp client with a call timeout from MediationConfig
 * and suspends until the response arrives; only bid calls go through the logging interceptor. Both
 * request builders share applyHeaders for the user agent and JSON headers.
 */
package io.r2b2.webservice

import android.net.Uri
import android.os.Build
import io.r2b2.mediation.MediationConfig
import io.r2b2.webservice.model.BidRequestParams
import io.r2b2.webservice.model.ImpressionReportParams
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import ru.gildor.coroutines.okhttp.await

internal object R2b2WsClient : IR2b2WsClient {

    override suspend fun sendBidRequest(params: BidRequestParams): Response {
        // The timeout is read from MediationConfig on every call, since the client is built anew
        // each time.
        return OkHttpClient.Builder()
            .callTimeout(MediationConfig.httpTimeoutMills, TimeUnit.MILLISECONDS)
            .addInterceptor(BidLoggingInterceptor())
            .build().newCall(prepareBidRequest(params)).await()
    }

    fun prepareBidRequest(params: BidRequestParams): Request {
        // The JSON from buildJson is the POST body; for example, a server URL ending in /api gives
        // /api/openrtb2/bid.
        val body = params.buildJson().toRequestBody()
        val uriBuilder = Uri.parse(MediationConfig.serverUrl).buildUpon()
            .appendPath("openrtb2")
            .appendPath("bid")

        val requestBuilder: Request.Builder = Request.Builder()
            .url(uriBuilder.toString())
            .method("POST", body)
        applyHeaders(requestBuilder)

        return requestBuilder.build()
    }

    override suspend fun sendImpressionReportRequest(params: ImpressionReportParams): Response {
        return OkHttpClient.Builder()
            .callTimeout(MediationConfig.httpTimeoutMills, TimeUnit.MILLISECONDS)
            .build().newCall(prepareImpressionReportRequest(params)).await()
    }

    fun prepareImpressionReportRequest(params: ImpressionReportParams): Request {
        // The ad id parts and the source each become one encoded path segment in this order.
        val uriBuilder = Uri.parse(MediationConfig.serverUrl).buildUpon()
            .appendPath("impression")
            .appendPath(params.r2b2AdId.d)
            .appendPath(params.r2b2AdId.g)
            .appendPath(params.r2b2AdId.p)
            .appendPath(params.r2b2AdId.m.toString())
            .appendPath(params.source)

        val requestBuilder: Request.Builder = Request.Builder()
            .url(uriBuilder.toString())
            .method("GET", null)
        applyHeaders(requestBuilder)

        return requestBuilder.build()
    }

    fun applyHeaders(requestBuilder: Request.Builder) =
        requestBuilder
            .header(
                "User-Agent",
                System.getProperty("http.agent") ?: run {
                    buildString {
                        append("Mozilla/5.0 (Linux; U; Android ")
                        append(Build.VERSION.RELEASE)
                        append("; ")

                        val manufacturer = Build.MANUFACTURER
                        val model = Build.MODEL
                        // The case-sensitive check avoids repeating the maker: maker x with model
                        // x1 gives X1, while maker x with model Y2 gives X Y2.
                        if (model.startsWith(manufacturer)) {
                            append(model.replaceFirstChar { it.titlecase() })
                        } else {
                            append(manufacturer.replaceFirstChar { it.titlecase() })
                                .append(" ")
                                .append(model)
                        }
                        append(")")
                    }
                }
            )
            .header("Content-Type", "application/json")
            .header("Accept", "application/json")
}
