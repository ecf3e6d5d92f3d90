package io.r2b2.error.exception

/**
 * r2b2 ad id is not provided as a mediation parameter
 */
class R2b2AdIdNotProvidedException :
        R2b2Exception("R2B@ ad id was not provided, set up id in AdMob manager web interface as a mediation parameter")
