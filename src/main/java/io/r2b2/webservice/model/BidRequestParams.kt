/*
 * Holds ad-slot, app, device, consent and ad-id inputs and turns them into an OpenRTB-shaped bid
 * request JSON string through buildJson. The request id and impression id are created once per
 * instance, so repeated buildJson calls on the same object send the same ids.
 */
package io.r2b2.webservice.model

import com.google.android.gms.ads.AdFormat
import io.r2b2.model.DeviceInfo
import io.r2b2.utils.UniqueIdGenerator
import org.json.JSONObject

data class BidRequestParams(
    val adWidth: Int,
    val adHeight: Int,
    val adFormat: AdFormat,
    val appId: String,
    val appName: String,
    val deviceInfo: DeviceInfo,
    val r2b2AdId: R2b2AdId,
    val gdprApplies: Int,
    val tcString: String?
) {
    /**
     * Declared in the body rather than the constructor, so these ids are left out of the data
     * class equals, hashCode and copy; a copy() gets fresh ids.
     */
    val id = UniqueIdGenerator.generateId()
    val impId = UniqueIdGenerator.generateId()

    fun buildJson(): String {
        val root = mutableMapOf<String, Any>(
            "id" to id,
            "app" to mapOf(
                "id" to appName,
                "bundle" to appId
            ),
            "regs" to mapOf(
                "ext" to mapOf(
                    "gdpr" to gdprApplies
                )
            )
        )

        // Only device values that are not null are put, so a missing value drops its key instead
        // of writing a null.
        root["device"] = mutableMapOf<String, Any>().apply {
            deviceInfo.deviceManufacturer?.let { put("make", it) }
            deviceInfo.deviceModel?.let { put("model", it) }
            deviceInfo.operationalSystem?.let { put("os", it) }
            deviceInfo.displayHeight?.let { put("h", it) }
            deviceInfo.displayWidth?.let { put("w", it) }
            deviceInfo.carrierName?.let { put("carrier", it) }
            deviceInfo.systemLanguage?.let { put("language", it) }
        }

        root["ext"] = mapOf(
            "hb_test" to 1
        )

        // A single impression with one banner format of adWidth by adHeight, whose ext carries the
        // four R2b2AdId fields under r2b2OpenRTB.
        root["imp"] = listOf(
            mapOf(
                "id" to impId,
                "secure" to 1,
                // Custom
                "ext" to mapOf(
                    "r2b2OpenRTB" to listOf(
                        "d" to r2b2AdId.d,
                        "g" to r2b2AdId.g,
                        "p" to r2b2AdId.p,
                        "m" to r2b2AdId.m
                    ).toMap()
                ),
                "banner" to mapOf(
                    "format" to listOf(
                        mapOf(
                            "w" to adWidth,
                            "h" to adHeight
                        )
                    )
                )
            )
        )

        // Adds user consent
        if (tcString != null) {
            root["user"] = mapOf(
                "ext" to mapOf(
                    "consent" to tcString
                )
            )
        }

        // JSONObject converts the nested maps and lists into JSON objects and arrays before the
        // result is turned into a string.
        return JSONObject(root.toMap()).toString()
    }
}
