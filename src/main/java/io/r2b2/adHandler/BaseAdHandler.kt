package io.r2b2.adHandler

/**
 * Base for ad handlers: execute starts one load, and onDestroy frees whatever that load created.
 */
abstract class BaseAdHandler {

	/**
	 * Handler execution entry point
	 */
	abstract fun execute()

	/**
	 * Clean up should be implemented here
	 */
	abstract fun onDestroy()
}
