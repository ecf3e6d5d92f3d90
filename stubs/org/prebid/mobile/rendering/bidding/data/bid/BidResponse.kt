// Stand-in for the Prebid rendering SDK (a renderer; org.prebid is not served here): reads an
// OpenRTB bid response and keeps the bid it renders.
package org.prebid.mobile.rendering.bidding.data.bid

import org.json.JSONException
import org.json.JSONObject

class BidResponse(json: String?) {

	/** The first bid in response order, the one a DisplayView shows. */
	var winningBid: JSONObject? = null
		private set

	lateinit var parseError: String
		private set

	init {
		try {
			val seatbid = JSONObject(json.orEmpty()).getJSONArray("seatbid")
			// Any first bid counts here. Prebid's winning bid needs hb_pb, hb_bidder and
			// hb_cache_id in its targeting.
			winningBid = (0 until seatbid.length()).firstNotNullOfOrNull {
				seatbid.getJSONObject(it).optJSONArray("bid")?.optJSONObject(0)
			}
			if (winningBid == null) {
				parseError = "Bid response holds no bid"
			}
		} catch (e: JSONException) {
			parseError = "Bid response could not be read: ${e.message}"
		}
	}

	fun hasParseError() = this::parseError.isInitialized
}
