// Stand-in for the Prebid rendering SDK (a renderer; org.prebid is not served here): what a
// DisplayView tells its owner.
package org.prebid.mobile.rendering.bidding.listeners

import org.prebid.mobile.rendering.errors.AdException

interface DisplayViewListener {
	fun onAdLoaded()
	fun onAdFailed(exception: AdException?)
	fun onAdDisplayed()
	fun onAdClicked()
	fun onAdClosed()
}
