package io.r2b2.error.exception

/**
 * Loading ads into ui view failed
 */
class UiAdLoadFailedException(override val cause: Exception?) : R2b2Exception("Loading ad into ui view failed")
