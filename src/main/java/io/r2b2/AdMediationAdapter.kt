/*
 * Connects the Google mobile ads mediation framework to this library's banner loading. initialize
 * prepares the device, app and consent utilities and then the Prebid rendering SDK, and reports
 * success only from Prebid's completion callback. Each loadBannerAd builds a BannerAdHandler,
 * starts it and keeps it for onDestroy. The companion writes shared state: the listener in
 * R2b2Listener and the timeout in MediationConfig.
 */
package io.r2b2

import android.content.Context
import android.util.Log

import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAdapter
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.VersionInfo

import io.r2b2.adHandler.BannerAdHandler
import io.r2b2.mediation.AdMediationAdapterListener
import io.r2b2.mediation.MediationConfig
import io.r2b2.mediation.R2b2Listener
import io.r2b2.utils.AppInfoUtils
import io.r2b2.utils.DeviceInfoUtils
import io.r2b2.utils.GdprConsentUtils

import org.prebid.mobile.rendering.sdk.PrebidRenderingSettings
import org.prebid.mobile.rendering.utils.logger.LogUtil

class AdMediationAdapter : Adapter(), MediationAdapter {

	private var bannerHandler: BannerAdHandler? = null

	/**
	 * The SDK and the adapter both report version 0.1.0.
	 */
	override fun getSDKVersionInfo(): VersionInfo {
		return VersionInfo(0, 1, 0)
	}

	override fun getVersionInfo(): VersionInfo {
		return VersionInfo(0, 1, 0)
	}

	override fun initialize(
		context: Context,
		callback: InitializationCompleteCallback,
		configs: List<MediationConfiguration>
	) {
		DeviceInfoUtils.initialize(context)
		AppInfoUtils.initialize(context)
		GdprConsentUtils.initialize(context)
		// Mediation and the listener are told of success only once Prebid calls back, and the log
		// level is set to INFO only after that.
		PrebidRenderingSettings.initializeSDK(context) {
			callback.onInitializationSucceeded()
			R2b2Listener.listener?.onAdapterInitializedSuccessfully()
			LogUtil.setLogLevel(Log.INFO)
		}
	}

	override fun loadBannerAd(
		config: MediationBannerAdConfiguration,
		callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
	) {
		// The handler starts its fetch before it is stored, and a later load replaces the
		// reference, so onDestroy reaches only the newest handler.
		val handler = BannerAdHandler(config, callback).also { it.execute() }

		bannerHandler = handler
	}

	override fun onDestroy() {
		bannerHandler?.onDestroy()
	}

	override fun onPause() {
		// not implemented
	}

	override fun onResume() {
		// not implemented
	}

	companion object {

		/**
		 * Passing null clears the listener, and then every listener?. call in the handler is
		 * skipped.
		 */
		fun setListener(listener: AdMediationAdapterListener?) {
			R2b2Listener.listener = listener
		}

		/**
		 * The value is stored as given, with no range check here.
		 */
		fun setHttpTimeoutMills(mills: Long) {
			MediationConfig.httpTimeoutMills = mills
		}
	}
}
