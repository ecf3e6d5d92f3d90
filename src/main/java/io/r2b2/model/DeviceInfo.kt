/*
 * Carries device details for bid requests: carrier, language, system, manufacturer, model and
 * display height and width.
 */
package io.r2b2.model

data class DeviceInfo(
    val carrierName: String?,
    val systemLanguage: String?,
    val operationalSystem: String?,
    val deviceManufacturer: String?,
    val deviceModel: String?,
    val displayHeight: Int?,
    val displayWidth: Int?
)
