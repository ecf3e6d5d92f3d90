/*
 * Holds one global, replaceable adapter listener, which stays null until something assigns it.
 */
package io.r2b2.mediation

object R2b2Listener {
    var listener: AdMediationAdapterListener? = null
}
