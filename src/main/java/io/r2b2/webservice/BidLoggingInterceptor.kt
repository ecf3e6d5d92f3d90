/*
 * Reports each bid exchange to R2b2Listener.listener when one is set: the request before it is
 * sent, then the response headers and body, with the response itself returned to the caller
 * unchanged.
 */
package io.r2b2.webservice

import io.r2b2.mediation.R2b2Listener
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

internal class BidLoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        R2b2Listener.listener?.let {
            it.onBidRequest(
                url = request.url.toString(),
                headers = request.headers,
                requestBody = try {
                    // The body is written into a separate buffer to get its text; an IOException
                    // yields a null body instead of failing the call.
                    val clonedRequest = request.newBuilder().build()
                    val buffer = Buffer()
                    clonedRequest.body?.writeTo(buffer)
                    buffer.readUtf8()
                } catch (e: IOException) {
                    null
                }
            )
        }

        val response = chain.proceed(request)
        R2b2Listener.listener?.let {
            it.onBidResponse(
                headers = response.headers,
                responseBody = try {
                    // Asking for Long.MAX_VALUE bytes buffers the whole body; reading a copy
                    // leaves those bytes in place for the caller.
                    response.body?.source()?.apply {
                        request(Long.MAX_VALUE)
                    }?.buffer?.copy()?.readUtf8()
                } catch (e: IOException) {
                    null
                }
            )
        }

        return response
    }
}
