/*
 * Calls the parsing and model classes directly, with no server or adapter involved. Each test
 * contrasts inputs that keep a rule with inputs that break it.
 */
package io.r2b2

import android.os.Bundle
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import io.r2b2.error.exception.InvalidR2b2AdIdFormatException
import io.r2b2.model.DeviceInfo
import io.r2b2.utils.AdConfigUtils
import io.r2b2.webservice.model.BidRequestParams
import io.r2b2.webservice.model.BidResponseParams
import io.r2b2.webservice.model.R2b2AdId
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the jobs rest on: ad id parsing, the winning bid, what counts as empty, the device fields sent. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

	@Test
	fun adIdIsFourDashSeparatedPartsWithAnIntLast() {
		// An empty middle part still counts, so "a--b-7" gives R2b2AdId(a, "", b, 7). Three parts,
		// five parts or a non-numeric last part throw.
		assertEquals(R2b2AdId("a", "", "b", 7), parse("a--b-7"))
		for (malformed in listOf("a-b-c", "a-b-c-d-7", "a-b-c-x")) {
			assertThrows(InvalidR2b2AdIdFormatException::class.java) { parse(malformed) }
		}
	}

	@Test
	fun winningBidIsTheFirstWithAllThreeTargetingKeys() {
		// The bid in the first seatbid lacks hb_cache_id and is skipped. "first" wins over
		// "second", though both are complete, because it comes earlier.
		val response = BidResponseParams(
			"""{"seatbid":[{"bid":[${bid("partial", """"hb_pb":"1","hb_bidder":"x"""")}]},
			{"bid":[${bid("first", """"hb_pb":"1","hb_bidder":"x","hb_cache_id":"c"""")},
			${bid("second", """"hb_pb":"2","hb_bidder":"y","hb_cache_id":"d"""")}]}]}"""
		)
		assertEquals("first", response.winningBid?.id)
		assertEquals(null, BidResponseParams("""{"seatbid":[{"bid":[${bid("partial", """"hb_pb":"1"""")}]}]}""").winningBid)
	}

	@Test
	fun emptyMeansNoSeatbid() {
		// Empty means no seatbid entries: null, an object without seatbid, or an empty array. A
		// seatbid holding no bids is not empty.
		for (empty in listOf(null, "{}", """{"seatbid":[]}""")) {
			assertTrue(BidResponseParams(empty).isEmpty)
		}
		assertFalse(BidResponseParams("""{"seatbid":[{"bid":[]}]}""").isEmpty)
	}

	@Test
	fun nullDeviceFieldsAreLeftOut() {
		val deviceInfo = DeviceInfo(null, "en", "Android", null, null, 800, null)
		val json = JSONObject(
			BidRequestParams(320, 50, AdFormat.BANNER, "app.id", "App", deviceInfo, R2b2AdId("d", "g", "p", 1), 0, null).buildJson()
		)
		// Null fields are left out rather than sent as null, and 800 appears as h.
		assertEquals("""{"os":"Android","h":800,"language":"en"}""", json.getJSONObject("device").toString())
	}

	/**
	 * Builds a host configuration holding only the parameter key, as the host passes it.
	 */
	private fun parse(parameter: String) = AdConfigUtils.parseServerParameter(
		MediationBannerAdConfiguration(
			RuntimeEnvironment.getApplication(),
			Bundle().apply { putString("parameter", parameter) },
			AdSize(320, 50)
		)
	)

	private fun bid(id: String, targeting: String) = """{"id":"$id","ext":{"prebid":{"targeting":{$targeting}}}}"""
}
