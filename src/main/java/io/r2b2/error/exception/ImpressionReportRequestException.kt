/*
 * Signals a failed impression report request, carrying an optional message, an optional cause, or
 * both.
 */
package io.r2b2.error.exception

/**
 * Impression report request failed
 */
class ImpressionReportRequestException(
        override val message: String? = null,
        override val cause: Throwable? = null
) : R2b2Exception() {

    constructor(message: String) : this(message, null)
    constructor(cause: Throwable) : this(null, cause)
}
