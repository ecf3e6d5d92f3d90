// Stand-in for the Prebid rendering SDK (a renderer; org.prebid is not served here): the ad unit
// settings a DisplayView is built with.
package org.prebid.mobile.rendering.models

class AdConfiguration {
	enum class AdUnitIdentifierType { BANNER }

	var adUnitIdentifierType: AdUnitIdentifierType? = null
}
