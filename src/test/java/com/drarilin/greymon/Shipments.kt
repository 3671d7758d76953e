/*
 * Shared fixtures: the auth arguments, shipment arguments for the channel, and helpers that parse
 * a reply as a JSON object and pull out its note numbers.
 */
package com.drarilin.greymon

import android.location.Location
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import io.flutter.plugin.common.BinaryMessenger

/**
 * All four values are non-empty, so the stub's auth passes its emptiness check.
 */
val AUTH = mapOf(
    "appIdAndroid" to "app", "appSecurityAndroid" to "secret",
    "enterpriseSenderCode" to "sender", "environment" to "debug"
)

/** The arguments of a shipment with one shipping note for each number. */
fun shipment(vararg numbers: String) = mapOf(
    "vehicleNumber" to "A12345", "driverName" to "Driver", "remark" to "",
    "items" to numbers.map {
        // Serial number and coordinates are the same in every note; the stub keys notes as
        // shippingNoteNumber/serialNumber, so only the number tells them apart.
        mapOf("serialNumber" to "0000", "shippingNoteNumber" to it, "startLatitude" to 39.9, "startLongitude" to 116.4)
    }
)

fun BinaryMessenger.reply(method: String, arguments: Any? = null, fix: Location? = null): JSONObject =
    JSON.parseObject(DartSide.call(this, method, arguments, fix))

/**
 * Each entry of "data" has to be a JSON object, or the cast throws.
 */
fun noteNumbers(reply: JSONObject) = reply.getJSONArray("data").map { (it as JSONObject)["shippingNoteNumber"] }
