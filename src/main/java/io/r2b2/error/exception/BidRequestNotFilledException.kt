package io.r2b2.error.exception

/**
 * BidRequest was not filled on server
 */
class BidRequestNotFilledException : R2b2Exception()
