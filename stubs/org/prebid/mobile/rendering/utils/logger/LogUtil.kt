// Stand-in for the Prebid rendering SDK (a renderer; org.prebid is not served here): the stand-in
// writes no log of its own, so the level changes nothing.
package org.prebid.mobile.rendering.utils.logger

object LogUtil {
	fun setLogLevel(level: Int) {}
}
