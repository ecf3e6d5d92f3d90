package io.r2b2.mediation

object MediationConfig {
    /**
     * Mutable global default of 10_000. Any assignment is seen by every later reader of this
     * object.
     */
    var httpTimeoutMills: Long = 10_000
}
