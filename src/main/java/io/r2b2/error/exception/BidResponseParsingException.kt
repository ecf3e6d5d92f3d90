package io.r2b2.error.exception

/**
 * Bid response JSON could not been parsed
 */
class BidResponseParsingException(
        override val message: String?,
        override val cause: Throwable?
) : R2b2Exception() {

    /**
     * These overloads let callers pass just a message or just a cause.
     */
    constructor(message: String) : this(message, null)
    constructor(cause: Throwable) : this(null, cause)
}
