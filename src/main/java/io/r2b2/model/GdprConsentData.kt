/*
 * Pairs the GDPR-applies flag with the optional TCF consent string.
 */
package io.r2b2.model

data class GdprConsentData(
    val gdprApplies: Int,
    val tcString: String?
)
