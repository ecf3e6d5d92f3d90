// Stand-in for the Google Mobile Ads SDK's ad types (not served by any registry here): only the
// members that the adapter, its tests and the example call.
package com.google.android.gms.ads

class AdError(val code: Int, val message: String, val domain: String)

class AdRequest {
	companion object {
		const val ERROR_CODE_NO_FILL = 3
	}
}

enum class AdFormat { BANNER }

class AdSize(val width: Int, val height: Int)
