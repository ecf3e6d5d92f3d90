/*
 * Function object that hands a bid JSON object to Bid.parse and returns its result.
 */
package io.r2b2.webservice.model

import org.json.JSONObject

object BidParser : (JSONObject) -> BidResponseParams.Body.Seatbid.Bid? {
    override fun invoke(bid: JSONObject): BidResponseParams.Body.Seatbid.Bid? =
        BidResponseParams.Body.Seatbid.Bid.parse(bid)
}
