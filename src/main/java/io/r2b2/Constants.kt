/*
 * Holds the ad server base address and the tag for log lines.
 */
package io.r2b2

object Constants {

	const val R2B2_SERVER_URL = "https://hb.adserver.example"

	const val LOG_TAG: String = "R2b2 Ad Mediation"
}
