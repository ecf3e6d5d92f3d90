package io.r2b2.error.exception

/**
 * AdSize of a banner ad is required when loading ad
 */
class AdSizeNotProvidedException : R2b2Exception("Ad view adSize must be set before loading ad")
