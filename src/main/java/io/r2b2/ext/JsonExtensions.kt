/*
 * Null-returning wrappers over org.json getters: each catches the JSONException thrown for a
 * missing key or an unconvertible value and returns null, so parsers can treat absent fields as
 * optional.
 */
package io.r2b2.ext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun JSONObject.getStringOrNull(key: String): String? {
    return try {
        getString(key)
    } catch (exc: JSONException) {
        null
    }
}

fun JSONObject.getDoubleOrNull(key: String): Double? {
    return try {
        getDouble(key)
    } catch (exc: JSONException) {
        null
    }
}


fun JSONObject.getIntOrNull(key: String): Int? {
    return try {
        getInt(key)
    } catch (exc: JSONException) {
        null
    }
}

fun JSONObject.getOrNull(key: String): Any? {
    return try {
        get(key)
    } catch (exc: JSONException) {
        null
    }
}

fun JSONObject.getJSONObjectOrNull(key: String): JSONObject? {
    return try {
        getJSONObject(key)
    } catch (exc: JSONException) {
        null
    }
}

fun JSONObject.getJSONArrayOrNull(key: String): JSONArray? {
    return try {
        getJSONArray(key)
    } catch (exc: JSONException) {
        null
    }
}

/**
 * Each element must be a JSONObject or getJSONObject throws, and null results are dropped; e.g.
 * three objects where fcn returns null for one give a two-element list.
 */
inline fun <T : Any> JSONArray.mapJSONObject(fcn: (JSONObject) -> T?): List<T> {
    return (0 until length()).mapNotNull { fcn(getJSONObject(it)) }
}
