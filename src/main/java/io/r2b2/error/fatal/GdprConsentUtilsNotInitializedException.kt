package io.r2b2.error.fatal

/**
 * Exception thrown when initialize wasn't called for [GdprConsentUtils]
 */
class GdprConsentUtilsNotInitializedException : Error("Use `initialize(Context)` method to initialize before use")
