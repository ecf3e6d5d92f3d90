package io.r2b2

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import io.r2b2.error.exception.ImpressionReportRequestException
import io.r2b2.error.exception.R2b2Exception
import io.r2b2.mediation.AdMediationAdapterListener
import io.r2b2.mediation.MediationConfig
import io.r2b2.webservice.AdFetcher
import io.r2b2.webservice.IR2b2WsClient
import io.r2b2.webservice.R2b2WsClient
import io.r2b2.webservice.model.BidRequestParams
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.prebid.mobile.rendering.bidding.display.DisplayView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Each job through AdMediationAdapter as the host calls it, with MockWebServer as the ad server. */
@RunWith(RobolectricTestRunner::class)
class AdMediationAdapterTest {

	private val context = RuntimeEnvironment.getApplication()
	private val server = MockWebServer()
	private val adapter = AdMediationAdapter()
	/**
	 * JUnit builds a new instance for each test, so these fields start empty every time.
	 */
	private val events = mutableListOf<String>()
	private val errors = mutableListOf<R2b2Exception>()
	private var initialized = false
	private var view: View? = null
	private var failure: AdError? = null

	private val listener = object : AdMediationAdapterListener {
		override fun onAdapterInitializedSuccessfully() { events += "initialized" }
		override fun onBannerLoadRequested() { events += "loadRequested" }
		override fun onError(ex: R2b2Exception) { errors += ex }
		override fun onBidRequest(url: String, headers: Iterable<Pair<String, String>>, requestBody: String?) {
			events += "bidRequest $url $requestBody"
		}
		override fun onBidResponse(headers: Iterable<Pair<String, String>>, responseBody: String?) {
			events += "bidResponse $responseBody"
		}
		override fun onAdLoadedIntoView() { events += "loadedIntoView" }
		override fun onAdDisplayed() { events += "displayed" }
		override fun onImpressionReportSent() { events += "impressionSent" }
	}

	@Before
	fun setUp() {
		server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
		MediationConfig.serverUrl = "http://127.0.0.1:${server.port}"
		AdMediationAdapter.setHttpTimeoutMills(10_000)
		AdMediationAdapter.setListener(listener)
		// Every test thus starts initialized, with "initialized" as its first and only event.
		adapter.initialize(context, { initialized = true }, emptyList())
		await { initialized }
	}

	@After
	fun tearDown() {
		AdMediationAdapter.setListener(null)
		// Both are global, so without this a later test would report into this instance's lists or
		// keep the recording client.
		AdFetcher.r2b2WsClient = R2b2WsClient
		server.shutdown()
	}

	@Test
	fun initializeReportsSuccessToCallbackAndListener() {
		assertTrue(initialized)
		assertEquals(listOf("initialized"), events)
	}

	@Test
	fun versionsAre010() {
		for (version in listOf(adapter.getVersionInfo(), adapter.getSDKVersionInfo())) {
			assertEquals(listOf(0, 1, 0), listOf(version.majorVersion, version.minorVersion, version.microVersion))
		}
	}

	@Test
	fun loadPostsTheBidRequestAndHandsTheDisplayViewToTheHost() {
		// "d1-g2-p3-4" becomes ext.r2b2OpenRTB {d:d1, g:g2, p:p3, m:4}, with m as a number, and
		// 300x250 becomes the only banner format.
		load("d1-g2-p3-4", 300, 250, bid())
		val request = server.takeRequest()
		assertEquals("POST /openrtb2/bid", "${request.method} ${request.path}")
		val json = JSONObject(request.body.readUtf8())
		val imp = json.getJSONArray("imp").getJSONObject(0)
		assertEquals("""{"d":"d1","g":"g2","p":"p3","m":4}""", imp.getJSONObject("ext").getJSONObject("r2b2OpenRTB").toString())
		assertEquals("""[{"w":300,"h":250}]""", imp.getJSONObject("banner").getJSONArray("format").toString())
		assertEquals(context.packageName, json.getJSONObject("app").getString("bundle"))
		assertEquals("Android", json.getJSONObject("device").getString("os"))
		assertTrue(view is DisplayView)
		assertTrue(events.containsAll(listOf("loadRequested", "loadedIntoView")))
	}

	@Test
	fun displayingTheViewSendsTheImpressionReport() {
		show(MockResponse())
		await { "impressionSent" in events }
		// Skips the bid POST. The next request is the impression report, whose path is the four id
		// parts followed by the bid's source "src".
		server.takeRequest()
		assertEquals("GET /impression/d1/g2/p3/4/src", server.takeRequest().let { "${it.method} ${it.path}" })
		assertTrue("displayed" in events)

		// A 500 on the report reaches only the listener, as ImpressionReportRequestException. The
		// host still got its view, so failure stays null.
		errors.clear()
		show(MockResponse().setResponseCode(500))
		await { errors.isNotEmpty() }
		assertTrue(errors.single() is ImpressionReportRequestException)
		assertNull(failure)
	}

	@Test
	fun failuresMapToTheirCodes() {
		// Removing adm leaves the only bid without markup, so the DisplayView fails to load it.
		val noMarkup = bid().apply {
			getJSONArray("seatbid").getJSONObject(0).getJSONArray("bid").getJSONObject(0).remove("adm")
		}
		// The cases are: 3002 with no parameter, 3001 with three parts, 3 for a response with no
		// seatbid, 3005 for a server error, 3004 for an unreadable body, and 3003 for a bid
		// without markup. The first two queue no response.
		val cases = listOf(
			3002 to { load(null, 320, 50) },
			3001 to { load("d-g-p", 320, 50) },
			3 to { load("d-g-p-1", 320, 50, JSONObject("""{"id":"1"}""")) },
			3005 to { load("d-g-p-1", 320, 50, MockResponse().setResponseCode(500)) },
			3004 to { load("d-g-p-1", 320, 50, MockResponse().setBody("not json")) },
			3003 to { load("d-g-p-1", 320, 50, noMarkup) },
		)
		for ((code, loadCase) in cases) {
			loadCase()
			// load resets failure and view, so each case is judged on its own result, and every
			// code comes with domain r2b2.
			assertEquals(listOf(code, "r2b2"), listOf(failure?.code, failure?.domain))
			assertNull(view)
		}
	}

	@Test
	fun aRefusedBidCallClosesItsResponse() {
		var response: Response? = null
		// Delegation forwards every other member to R2b2WsClient. Only sendBidRequest is wrapped,
		// to keep the response it returned.
		AdFetcher.r2b2WsClient = object : IR2b2WsClient by R2b2WsClient {
			override suspend fun sendBidRequest(params: BidRequestParams) =
				R2b2WsClient.sendBidRequest(params).also { response = it }
		}
		load("d-g-p-1", 320, 50, MockResponse().setResponseCode(500).setBody("error"))
		assertEquals(3005, failure?.code)
		// A closed source shows that the body of the refused 500 response was closed.
		assertFalse(response!!.body!!.source().isOpen)
	}

	@Test
	fun onDestroyDestroysTheBannerView() {
		load("d1-g2-p3-4", 320, 50, bid())
		// The DisplayView holds its WebView as its first child, and Robolectric's shadow records
		// whether destroy was called on it.
		val webView = (view as ViewGroup).getChildAt(0) as WebView
		adapter.onDestroy()
		assertTrue(shadowOf(webView).wasDestroyCalled())
	}

	@Test
	fun listenerHearsTheBidTrafficUntilItIsRemoved() {
		val response = bid()
		load("d1-g2-p3-4", 320, 50, response)
		val sent = server.takeRequest().body.readUtf8()
		// The event holds the URL and the exact body the server received. The response string
		// matches because the mock body came from the same JSONObject's toString.
		assertTrue("bidRequest http://127.0.0.1:${server.port}/openrtb2/bid $sent" in events)
		assertTrue("bidResponse $response" in events)

		AdMediationAdapter.setListener(null)
		events.clear()
		load("d1-g2-p3-4", 320, 50, bid())
		assertEquals(emptyList<String>(), events)
	}

	@Test
	fun aServerSlowerThanTheTimeoutEndsIn3005() {
		AdMediationAdapter.setHttpTimeoutMills(200)
		// The headers arrive 2 s late, past the 200 ms timeout, which ends in the same 3005 as a
		// server error.
		load("d1-g2-p3-4", 320, 50, MockResponse().setBody(bid().toString()).setHeadersDelay(2, TimeUnit.SECONDS))
		assertEquals(3005, failure?.code)
	}

	@Test
	fun storedConsentGoesIntoEachRequest() {
		val preferences = PreferenceManager.getDefaultSharedPreferences(context)
		// gdprApplies goes to regs.ext.gdpr and the TC string to user.ext.consent.
		preferences.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", "TC-1").commit()
		load("d1-g2-p3-4", 320, 50, bid())
		val json = JSONObject(server.takeRequest().body.readUtf8())
		assertEquals(1, json.getJSONObject("regs").getJSONObject("ext").getInt("gdpr"))
		assertEquals("TC-1", json.getJSONObject("user").getJSONObject("ext").getString("consent"))

		// Without a TC string the request has no user object at all, while gdprApplies stays
		// stored.
		preferences.edit().remove("IABTCF_TCString").commit()
		load("d1-g2-p3-4", 320, 50, bid())
		assertFalse(JSONObject(server.takeRequest().body.readUtf8()).has("user"))
	}

	/** A response with one winning bid whose source is "src". */
	private fun bid() = JSONObject(
		"""{"id":"1","seatbid":[{"bid":[{"id":"b","impid":"i","price":1.0,"adm":"<b>ad</b>","ext":{
		"prebid":{"targeting":{"hb_pb":"1.00","hb_bidder":"r2b2","hb_cache_id":"c"}},"r2b2":{"source":"src"}}}]}]}"""
	)

	private fun load(parameter: String?, width: Int, height: Int, response: JSONObject) =
		load(parameter, width, height, MockResponse().setBody(response.toString()))

	/** Loads a banner and waits until the host hears of its success or failure. */
	private fun load(parameter: String?, width: Int, height: Int, response: MockResponse? = null) {
		response?.let { server.enqueue(it) }
		// Cleared so that await below ends on this load's own result, not on one left from an
		// earlier load.
		view = null
		failure = null
		// A null parameter leaves the key out of the Bundle entirely, which is the 3002 case.
		val parameters = Bundle().apply { parameter?.let { putString("parameter", it) } }
		adapter.loadBannerAd(
			MediationBannerAdConfiguration(context, parameters, AdSize(width, height)),
			object : MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> {
				override fun onSuccess(ad: MediationBannerAd): MediationBannerAdCallback {
					view = ad.getView()
					return object : MediationBannerAdCallback {}
				}

				override fun onFailure(error: AdError) {
					failure = error
				}
			}
		)
		await { view != null || failure != null }
	}

	/** Loads a banner and puts its view on screen, with the given answer to the impression report. */
	private fun show(impressionResponse: MockResponse) {
		load("d1-g2-p3-4", 320, 50, bid())
		// Queued after load has taken the bid response, so it answers the next request, the
		// impression report.
		server.enqueue(impressionResponse)
		Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view)
	}

	/**
	 * Idles the main looper every 5 ms until the condition holds. After 10 s it throws
	 * IllegalStateException "timed out", so a lost callback fails the test instead of hanging it.
	 */
	private fun await(condition: () -> Boolean) {
		val end = System.currentTimeMillis() + 10_000
		while (!condition()) {
			check(System.currentTimeMillis() < end) { "timed out" }
			shadowOf(Looper.getMainLooper()).idle()
			Thread.sleep(5)
		}
	}
}
