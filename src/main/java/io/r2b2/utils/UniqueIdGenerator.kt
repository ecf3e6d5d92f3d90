/*
 * Returns a new random UUID as a 36-character hyphenated string on each call.
 */
package io.r2b2.utils

import java.util.UUID

object UniqueIdGenerator {
    fun generateId(): String {
        return UUID.randomUUID().toString()
    }
}
