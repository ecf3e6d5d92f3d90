/*
 * Function object that hands a seatbid JSON object to Seatbid.parse and returns its result.
 */
package io.r2b2.webservice.model

import org.json.JSONObject

object SeatbidListParser: (JSONObject) -> BidResponseParams.Body.Seatbid? {
    override fun invoke(seatbid: JSONObject): BidResponseParams.Body.Seatbid? =
        BidResponseParams.Body.Seatbid.parse(seatbid)
}
