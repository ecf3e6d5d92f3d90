/*
 * Four-part ad identifier; BidRequestParams sends these fields in imp.ext.
 */
package io.r2b2.webservice.model

data class R2b2AdId(
    val d: String,
    val g: String,
    val p: String,
    val m: Int
)
