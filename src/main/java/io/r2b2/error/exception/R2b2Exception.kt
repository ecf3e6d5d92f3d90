package io.r2b2.error.exception

/**
 * Receives every reported R2b2Exception, including impression report errors.
 */
typealias R2b2ErrorCallback = (R2b2Exception) -> Unit

/**
 * All types of exception known while loading R2b2 and Google AdMob banner ad
 */
sealed class R2b2Exception(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
