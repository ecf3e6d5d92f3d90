package io.r2b2.mediation

import io.r2b2.Constants

object MediationConfig {
    /**
     * Mutable global default of 10_000. Any assignment is seen by every later reader of this
     * object.
     */
    var httpTimeoutMills: Long = 10_000

    /**
     * Base URL of the ad server that both the bid and the impression requests go to.
     */
    var serverUrl: String = Constants.R2B2_SERVER_URL
}
