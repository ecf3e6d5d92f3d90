// Stand-in for the Google Mobile Ads SDK's mediation API (not served by any registry here): the
// types the SDK hands a mediation adapter, with only the members that the adapter, its tests and
// the example call. The host (the example, or a test) plays the SDK's part.
package com.google.android.gms.ads.mediation

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize

abstract class Adapter {
	abstract fun getSDKVersionInfo(): VersionInfo
	abstract fun getVersionInfo(): VersionInfo
	abstract fun initialize(
		context: Context,
		callback: InitializationCompleteCallback,
		configs: List<MediationConfiguration>
	)
	/**
	 * Abstract in this stub. The SDK's Adapter gives it a body that reports banners as
	 * unsupported.
	 */
	abstract fun loadBannerAd(
		config: MediationBannerAdConfiguration,
		callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
	)
}

interface MediationAdapter {
	fun onDestroy()
	fun onPause()
	fun onResume()
}

fun interface InitializationCompleteCallback {
	fun onInitializationSucceeded()
}

interface MediationAdLoadCallback<A, C> {
	fun onSuccess(ad: A): C
	fun onFailure(error: AdError)
}

fun interface MediationBannerAd {
	fun getView(): View
}

interface MediationBannerAdCallback

class MediationBannerAdConfiguration(val context: Context, val serverParameters: Bundle, val adSize: AdSize)

class MediationConfiguration

class VersionInfo(val majorVersion: Int, val minorVersion: Int, val microVersion: Int)
