/*
 * Turns a raw bid-response JSON string into a nested tree of immutable data classes and picks out
 * the winning bid. Parsing happens eagerly when a BidResponseParams is built: each level's
 * companion parse reads its own keys and hands child objects to the next level's parse, down from
 * Body through Seatbid, Bid and Ext to Prebid with Targeting, and R2b2. Every parse takes a
 * nullable JSONObject and returns null for null input, so an absent branch simply becomes a null
 * property. The derived isEmpty and winningBid properties are computed once from the parsed tree.
 */
package io.r2b2.webservice.model

import io.r2b2.ext.getDoubleOrNull
import io.r2b2.ext.getIntOrNull
import io.r2b2.ext.getJSONArrayOrNull
import io.r2b2.ext.getJSONObjectOrNull
import io.r2b2.ext.getOrNull
import io.r2b2.ext.getStringOrNull
import io.r2b2.ext.mapJSONObject
import org.json.JSONObject

data class BidResponseParams(
    val json: String?
) {

    /**
     * Parsed at construction, so malformed non-null JSON makes the JSONObject constructor throw
     * and no instance is created; a null json leaves body null.
     */
    val body = json?.let { Body.parse(JSONObject(it)) }

    /**
     * True when json is null, when the response has no seatbid key, or when seatbid is an empty
     * array.
     */
    val isEmpty = body?.seatbid.isNullOrEmpty()

    /**
     * Bids from all seatbids are flattened in document order, so if two bids qualify the one from
     * the earlier seatbid wins; null when nothing qualifies.
     */
    val winningBid = body?.seatbid?.flatMap { it.bid }?.firstOrNull { it.isWinning() }

    data class Body(
        val id: String?,
        val seatbid: List<Seatbid>?,
    ) {

        companion object {
            /**
             * A missing seatbid key yields null, while an empty array yields an empty list, and
             * isEmpty treats both the same.
             */
            fun parse(jsonObject: JSONObject?) = jsonObject?.let {
                Body(
                    id = it.getStringOrNull("id"),
                    seatbid = it.getJSONArrayOrNull("seatbid")?.let { jsonArray ->
                        jsonArray.mapJSONObject { seatbidJson -> Seatbid.parse(seatbidJson) }
                    },
                )
            }
        }

        data class Seatbid(
            val bid: List<Bid>,
        ) {

            companion object {
                fun parse(jsonObject: JSONObject?) = jsonObject?.let {
                    Seatbid(
                        bid = it.getJSONArray("bid").mapJSONObject { bidJson -> Bid.parse(bidJson) },
                    )
                }
            }

            data class Bid(
                val id: String?,
                val impid: String?,
                val price: Double?,
                val adm: String?,
                val crid: String?,
                val w: Int?,
                val h: Int?,
                val ext: Ext?,
            ) {

                // A bid wins when its prebid targeting carries price bucket, bidder and cache id
                fun isWinning() = ext?.prebid?.targeting?.let {
                    // All three keys must be present; their raw values are kept untyped, so a
                    // price bucket sent as the number 1.5 or the string "1.50" counts equally.
                    it.hb_pb != null && it.hb_bidder != null && it.hb_cache_id != null
                } ?: false

                companion object {
                    fun parse(jsonObject: JSONObject?) = jsonObject?.let {
                        Bid(
                            id = it.getStringOrNull("id"),
                            impid = it.getStringOrNull("impid"),
                            price = it.getDoubleOrNull("price"),
                            adm = it.getStringOrNull("adm"),
                            crid = it.getStringOrNull("crid"),
                            w = it.getIntOrNull("w"),
                            h = it.getIntOrNull("h"),
                            ext = Ext.parse(it.getJSONObjectOrNull("ext")),
                        )
                    }
                }

                /**
                 * Either part may be missing independently; a bid with no ext at all can never be
                 * winning.
                 */
                data class Ext(
                    val prebid: Prebid?,
                    val r2b2: R2b2?,
                ) {
                    companion object {
                        fun parse(jsonObject: JSONObject?) = jsonObject?.let {
                            Ext(
                                prebid = Prebid.parse(it.getJSONObjectOrNull("prebid")),
                                r2b2 = R2b2.parse(it.getJSONObjectOrNull("r2b2")),
                            )
                        }
                    }

                    data class Prebid(
                        val type: String?,
                        val targeting: Targeting?,
                    ) {
                        companion object {
                            fun parse(jsonObject: JSONObject?) = jsonObject?.let {
                                Prebid(
                                    type = it.getStringOrNull("type"),
                                    targeting = Targeting.parse(it.getJSONObjectOrNull("targeting")),
                                )
                            }
                        }

                        /**
                         * Fields stay Any? because targeting values are only checked for presence,
                         * never read as a particular type.
                         */
                        data class Targeting(
                            val hb_pb: Any?,
                            val hb_bidder: Any?,
                            val hb_cache_id: Any?,
                        ) {
                            companion object {
                                fun parse(jsonObject: JSONObject?) = jsonObject?.let {
                                    Targeting(
                                        hb_pb = it.getOrNull("hb_pb"),
                                        hb_bidder = it.getOrNull("hb_bidder"),
                                        hb_cache_id = it.getOrNull("hb_cache_id"),
                                    )
                                }
                            }
                        }
                    }

                    /**
                     * Only the source string is read from the r2b2 extension; other keys are
                     * ignored.
                     */
                    data class R2b2(
                        val source: String?,
                    ) {
                        companion object {
                            fun parse(jsonObject: JSONObject?) = jsonObject?.let {
                                R2b2(
                                    source = it.getStringOrNull("source"),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
