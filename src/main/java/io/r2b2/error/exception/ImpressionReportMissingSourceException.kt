package io.r2b2.error.exception

/**
 * Impression report was not sent to server, because source parameter is not provided
 */
class ImpressionReportMissingSourceException : R2b2Exception()
