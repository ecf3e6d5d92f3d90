// Stand-in for the Prebid rendering SDK (a renderer; org.prebid is not served here): only the
// members the adapter calls.
package org.prebid.mobile.rendering.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

fun interface SdkInitializationListener {
	fun onSDKInit()
}

object PrebidRenderingSettings {
	/**
	 * The stand-in has nothing to set up; it is ready once the main thread runs, and tells the
	 * listener then.
	 */
	fun initializeSDK(context: Context, listener: SdkInitializationListener) {
		Handler(context.mainLooper).post { listener.onSDKInit() }
	}
}
