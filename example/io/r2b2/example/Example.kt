/*
 * Runs one banner through AdMediationAdapter the way the Mobile Ads SDK would, printing each
 * listener event and host callback. The server URL, HTTP timeout and consent values are all set
 * before the adapter is built. The load starts only after initialize has called back. A listener
 * error, the impression report being sent, or the host's onFailure sets done and ends the wait,
 * after which the adapter is destroyed.
 */
package io.r2b2.example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import io.r2b2.AdMediationAdapter
import io.r2b2.error.exception.R2b2Exception
import io.r2b2.mediation.AdMediationAdapterListener
import io.r2b2.mediation.MediationConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays the Mobile Ads SDK's part for one banner: run by example/run under Robolectric, with its inputs as
 * -D properties (parameter, size, server, timeout, gdpr, tcstring).
 */
@RunWith(RobolectricTestRunner::class)
class Example {

	/**
	 * Only waitFor reads this flag. A successful load alone leaves it false, so the run still
	 * waits for the impression report or for waitFor's 60 seconds.
	 */
	private var done = false

	@Test
	fun run() {
		val context = RuntimeEnvironment.getApplication()
		AdMediationAdapter.setListener(object : AdMediationAdapterListener {
			override fun onAdapterInitializedSuccessfully() = println("listener: adapter initialized")
			override fun onBannerLoadRequested() = println("listener: banner load requested")
			override fun onError(ex: R2b2Exception) {
				println("listener: error $ex")
				done = true
			}
			override fun onBidRequest(url: String, headers: Iterable<Pair<String, String>>, requestBody: String?) =
				println("listener: bid request to $url\n  headers: $headers\n  body: $requestBody")
			override fun onBidResponse(headers: Iterable<Pair<String, String>>, responseBody: String?) =
				println("listener: bid response\n  headers: $headers\n  body: $responseBody")
			override fun onAdLoadedIntoView() = println("listener: ad loaded into view")
			override fun onAdDisplayed() = println("listener: ad displayed")
			override fun onImpressionReportSent() {
				println("listener: impression report sent")
				done = true
			}
		})
		System.getProperty("server")?.let { MediationConfig.serverUrl = it }
		// A value that is not a whole number throws NumberFormatException here and stops the run.
		System.getProperty("timeout")?.let { AdMediationAdapter.setHttpTimeoutMills(it.toLong()) }
		// As an app's consent tool would store them.
		PreferenceManager.getDefaultSharedPreferences(context).edit().apply {
			// These are the IAB TCF keys a consent tool writes. Commit stores them synchronously,
			// so they are in place before the adapter exists. A missing property leaves its key as
			// it was.
			System.getProperty("gdpr")?.let { putInt("IABTCF_gdprApplies", it.toInt()) }
			System.getProperty("tcstring")?.let { putString("IABTCF_TCString", it) }
		}.commit()

		val adapter = AdMediationAdapter()
		var initialized = false
		// The callback may come through the main looper, which Robolectric runs only when idled,
		// so waitFor pumps it.
		adapter.initialize(context, { initialized = true }, emptyList())
		waitFor { initialized }
		println("initialized; version ${adapter.getVersionInfo().text()}, SDK version ${adapter.getSDKVersionInfo().text()}")

		// "300x250" splits into [300, 250]. A value with one part fails for lack of a height, and
		// a third part is dropped.
		val (width, height) = System.getProperty("size", "320x50").split("x").map { it.toInt() }
		val parameters = Bundle().apply { putString("parameter", System.getProperty("parameter", "d1-g1-p1-7")) }
		val config = MediationBannerAdConfiguration(context, parameters, AdSize(width, height))
		println("loading a ${width}x$height banner for ${parameters.getString("parameter")}")
		adapter.loadBannerAd(config, object : MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> {
			override fun onSuccess(ad: MediationBannerAd): MediationBannerAdCallback {
				println("onSuccess: ${ad.getView()}")
				// Attaching the view to an activity's window makes the DisplayView report that it
				// was displayed, which leads to the impression report.
				Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(ad.getView())
				return object : MediationBannerAdCallback {}
			}

			override fun onFailure(error: AdError) {
				println("onFailure: code ${error.code}, domain ${error.domain}, message ${error.message}")
				done = true
			}
		})
		waitFor { done }
		adapter.onDestroy()
		println("destroyed")
	}

	/**
	 * Idles the main looper every 10 ms until the condition holds or 60 seconds pass. On timeout
	 * it simply returns, so the run carries on.
	 */
	private fun waitFor(condition: () -> Boolean) {
		val end = System.currentTimeMillis() + 60_000
		while (!condition() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle()
			Thread.sleep(10)
		}
	}

	/**
	 * Formats a version as major.minor.micro, for example 0.1.0.
	 */
	private fun com.google.android.gms.ads.mediation.VersionInfo.text() = "$majorVersion.$minorVersion.$microVersion"
}
