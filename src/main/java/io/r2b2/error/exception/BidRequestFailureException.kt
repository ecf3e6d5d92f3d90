package io.r2b2.error.exception

/**
 * General bid request failure
 */
class BidRequestFailureException(
        override val message: String? = null,
        override val cause: java.lang.Exception? = null
) : R2b2Exception()
