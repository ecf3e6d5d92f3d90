package io.r2b2.error.exception

/**
 * r2b2 ad id could not be parsed
 */
class InvalidR2b2AdIdFormatException(val id: Any) :
        R2b2Exception("Invalid R2B2 ad id format, could not be parsed. Value: $id")
