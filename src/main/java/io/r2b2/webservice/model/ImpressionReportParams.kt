/*
 * Pairs an ad identifier with a source string for impression reports.
 */
package io.r2b2.webservice.model

data class ImpressionReportParams(
    val r2b2AdId: R2b2AdId,
    val source: String
)
