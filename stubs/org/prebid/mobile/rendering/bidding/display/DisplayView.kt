// Stand-in for the Prebid rendering SDK (a renderer; org.prebid is not served here): a plain view
// that shows the winning bid's markup in a WebView.
package org.prebid.mobile.rendering.bidding.display

import android.content.Context
import android.os.Handler
import android.webkit.WebView
import android.widget.FrameLayout
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener
import org.prebid.mobile.rendering.errors.AdException
import org.prebid.mobile.rendering.models.AdConfiguration

class DisplayView(
	context: Context,
	private val listener: DisplayViewListener,
	adConfiguration: AdConfiguration,
	bidResponse: BidResponse
) : FrameLayout(context) {

	private var webView: WebView? = null

	private var displayed = false

	init {
		val adm = bidResponse.winningBid?.optString("adm").orEmpty()
		if (adm.isNotEmpty()) {
			webView = WebView(context).also {
				it.loadDataWithBaseURL(null, adm, "text/html", "UTF-8", null)
				addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
			}
		}
		// Told from the main thread's queue, so only after the constructor has returned.
		Handler(context.mainLooper).post {
			if (webView != null) {
				listener.onAdLoaded()
			} else {
				listener.onAdFailed(AdException("The winning bid has no markup to show"))
			}
		}
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		if (!displayed) {
			displayed = true
			listener.onAdDisplayed()
		}
	}

	fun destroy() {
		webView?.destroy()
		webView = null
		removeAllViews()
	}
}
