// Stand-in for the Prebid rendering SDK (a renderer; org.prebid is not served here): the error
// a DisplayView reports when it cannot show its ad.
package org.prebid.mobile.rendering.errors

/**
 * Takes a message only. Prebid's AdException also takes an error type first.
 */
class AdException(message: String) : Exception(message)
