/*
 * Connects a Flutter method channel to the LocationOpenApi shipping-note SDK and to a
 * LocationUtils location helper. Attaching to the engine registers the channel. Attaching to the
 * activity stores the activity and initialises the SDK with its application, so an activity must
 * be attached before any call that passes it to the SDK. Each shipping-note call turns a Dart
 * argument map into ShippingNoteInfo objects, hands them to the matching LocationOpenApi method,
 * and answers from that method's listener. Replies are JSON strings sent through result.success
 * whether the call worked or not, so the Dart side tells the outcomes apart by the "code" field,
 * not by a platform error.
 */
package com.dradeto.location_report

import android.app.Activity
import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.amap.api.location.AMapLocation
import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.LocationListener
import com.hdgq.locationlib.listener.OnGetLocationResultListener
import com.hdgq.locationlib.listener.OnResultListener
import com.hdgq.locationlib.listener.OnSendResultListener
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Handles the "location_report" method calls and receives engine and activity lifecycle callbacks;
 * both the method handler and the SDK calls read state that those callbacks set.
 */
class LocationReportPlugin : FlutterPlugin, MethodChannel.MethodCallHandler,
    ActivityAware, EventChannel.StreamHandler {
    /**
     * Created in onAttachedToEngine; onDetachedFromEngine only clears its handler and does not
     * replace the channel.
     */
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Set on every activity attach or reattach and passed to each SDK call. A method call that
     * arrives before the first attach fails, because this lateinit property is still unset.
     */
    private lateinit var activity: Activity


    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The name must match the MethodChannel name on the Dart side, or no calls arrive here.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "location_report")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    /**
     * Dispatches on the method name. Every branch except initLocation and the fallback replies
     * later from a listener, and Flutter's Result takes one reply, so each listener path must call
     * result exactly once.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "auth" -> {
                // The Dart side must pass a map; any other argument type throws here, before the
                // SDK is called.
                val arguments = call.arguments as Map<*, *>
                // A missing or null key falls back to an empty string, while a present value that
                // is not a String throws on the cast. For example, {"appIdAndroid": "x"} gives
                // appIdAndroid = "x" and leaves the other three values empty.
                val appIdAndroid: String = arguments["appIdAndroid"]?.let {
                    arguments["appIdAndroid"] as String
                } ?: run {
                    ""
                }
                val appSecurityAndroid: String = arguments["appSecurityAndroid"]?.let {
                    arguments["appSecurityAndroid"] as String
                } ?: run {
                    ""
                }
                val enterpriseSenderCode: String = arguments["enterpriseSenderCode"]?.let {
                    arguments["enterpriseSenderCode"] as String
                } ?: run {
                    ""
                }
                val environment: String = arguments["environment"]?.let {
                    arguments["environment"] as String
                } ?: run {
                    ""
                }
                // Takes the stored activity, so auth also needs an attached activity. The four
                // strings are passed in this fixed order, and the listener decides what Dart
                // receives.
                LocationOpenApi.auth(
                    activity,
                    appIdAndroid,
                    appSecurityAndroid,
                    enterpriseSenderCode,
                    environment,
                    object : OnResultListener {
                        // On success the reply holds the number 200 and the SDK's note list,
                        // converted by fastjson into JSON values.
                        override fun onSuccess(res: MutableList<ShippingNoteInfo>?) {
                            val jsonObject = JSONObject()
                            jsonObject["code"] = 200
                            jsonObject["data"] = JSONObject.toJSON(res)
                            // The JSON is sent as a string, so Dart must decode it before reading
                            // fields. A one-note success looks like {"code":200,"data":[{...}]}.
                            result.success(jsonObject.toJSONString())
                        }

                        // A failure still goes through result.success, carrying the SDK's code
                        // string and message. Success sends the number 200 and failure sends a
                        // string code, so a Dart check on "code" must allow for both types.
                        override fun onFailure(code: String?, message: String?) {
                            val jsonObject = JSONObject()
                            jsonObject["code"] = code
                            jsonObject["message"] = message
                            result.success(jsonObject.toJSONString())
                        }
                    })
            }
            "start" -> {
                // A non-map argument throws here, just as in auth.
                val arguments = call.arguments as Map<*, *>
                // Writes the whole argument map, driver name included, to logcat at info level.
                Log.i("******START*********", arguments.toString())
                // Unlike auth, these keys have no fallback: a missing or null vehicleNumber,
                // driverName, remark or items entry throws before the SDK is reached.
                val vehicleNumber: String = arguments["vehicleNumber"] as String
                val driverName: String = arguments["driverName"] as String
                val remark: String = arguments["remark"] as String
                // The generic cast is unchecked, so an element that is not a map only fails when
                // the loop below reads from it.
                val items: List<Map<*, *>> = arguments["items"] as List<Map<*, *>>
                // Holds one ShippingNoteInfo per item, in input order. An empty items list gives
                // an empty array, which is still passed to the SDK.
                val itemArray = arrayListOf<ShippingNoteInfo>()

                items.forEach {
                    val shippingNoteInfo = ShippingNoteInfo()
                    // Each field is cast to a nullable type, so an absent key leaves that field
                    // null. The coordinates must arrive as Dart doubles, because the standard
                    // codec delivers Dart ints as Integer or Long, and those fail the Double cast.
                    shippingNoteInfo.serialNumber = it["serialNumber"] as String?
                    shippingNoteInfo.shippingNoteNumber = it["shippingNoteNumber"] as String?
                    shippingNoteInfo.startCountrySubdivisionCode =
                        it["startCountrySubdivisionCode"] as String?
                    shippingNoteInfo.endCountrySubdivisionCode =
                        it["endCountrySubdivisionCode"] as String?
                    shippingNoteInfo.startLatitude = it["startLatitude"] as Double?
                    shippingNoteInfo.startLongitude = it["startLongitude"] as Double?
                    shippingNoteInfo.endLatitude = it["endLatitude"] as Double?
                    shippingNoteInfo.endLongitude = it["endLongitude"] as Double?
                    shippingNoteInfo.startLocationText = it["startLocationText"] as String?
                    shippingNoteInfo.endLocationText = it["endLocationText"] as String?
                    Log.i("******START-MODEL*********", JSONObject.toJSONString(shippingNoteInfo))
                    // The note is added only after all its casts succeed, so a bad item aborts the
                    // whole call rather than being skipped.
                    itemArray.add(shippingNoteInfo)
                }
                // The array keeps the order of the items list. The listener below builds the same
                // reply format as auth.
                LocationOpenApi.start(
                    activity,
                    vehicleNumber,
                    driverName,
                    remark,
                    itemArray.toTypedArray(),
                    object : OnResultListener {
                        override fun onSuccess(res: MutableList<ShippingNoteInfo>?) {
                            val jsonObject = JSONObject()
                            jsonObject["code"] = 200
                            jsonObject["data"] = JSONObject.toJSON(res)
                            result.success(jsonObject.toJSONString())
                        }

                        override fun onFailure(code: String?, message: String?) {
                            val jsonObject = JSONObject()
                            jsonObject["code"] = code
                            jsonObject["message"] = message
                            result.success(jsonObject.toJSONString())
                        }
                    })
            }
            "restart" -> {
                // Uses the same argument rules as start: three required strings and an items list,
                // each item mapped field by field into ShippingNoteInfo. Only the SDK method and
                // the log tags differ.
                val arguments = call.arguments as Map<*, *>
                Log.i("******RESTART*********", arguments.toString())
                val vehicleNumber: String = arguments["vehicleNumber"] as String
                val driverName: String = arguments["driverName"] as String
                val remark: String = arguments["remark"] as String
                val items: List<Map<*, *>> = arguments["items"] as List<Map<*, *>>
                val itemArray = arrayListOf<ShippingNoteInfo>()

                // The same mapping appears in the start, restart, stop, pause and send branches,
                // so a change to the item fields must be made in all five.
                items.forEach {
                    val shippingNoteInfo = ShippingNoteInfo()
                    shippingNoteInfo.serialNumber = it["serialNumber"] as String?
                    shippingNoteInfo.shippingNoteNumber = it["shippingNoteNumber"] as String?
                    shippingNoteInfo.startCountrySubdivisionCode =
                        it["startCountrySubdivisionCode"] as String?
                    shippingNoteInfo.endCountrySubdivisionCode =
                        it["endCountrySubdivisionCode"] as String?
                    shippingNoteInfo.startLatitude = it["startLatitude"] as Double?
                    shippingNoteInfo.startLongitude = it["startLongitude"] as Double?
                    shippingNoteInfo.endLatitude = it["endLatitude"] as Double?
                    shippingNoteInfo.endLongitude = it["endLongitude"] as Double?
                    shippingNoteInfo.startLocationText = it["startLocationText"] as String?
                    shippingNoteInfo.endLocationText = it["endLocationText"] as String?
                    Log.i("******RESTART-MODEL*********", JSONObject.toJSONString(shippingNoteInfo))
                    itemArray.add(shippingNoteInfo)
                }
                // Receives its parameters in the same order as start.
                LocationOpenApi.restart(
                    activity,
                    vehicleNumber,
                    driverName,
                    remark,
                    itemArray.toTypedArray(),
                    object : OnResultListener {
                        // Success gives the number 200 plus the converted note list, the same as
                        // the other note calls.
                        override fun onSuccess(res: MutableList<ShippingNoteInfo>?) {
                            val jsonObject = JSONObject()
                            jsonObject["code"] = 200
                            jsonObject["data"] = JSONObject.toJSON(res)
                            result.success(jsonObject.toJSONString())
                        }

                        // Failure sends the SDK's code and message through result.success, not as
                        // a platform error.
                        override fun onFailure(code: String?, message: String?) {
                            val jsonObject = JSONObject()
                            jsonObject["code"] = code
                            jsonObject["message"] = message
                            result.success(jsonObject.toJSONString())
                        }
                    })
            }
            "stop" -> {
                // A missing required key throws before stop is reached, so the SDK is not called
                // for that request.
                val arguments = call.arguments as Map<*, *>
                Log.i("******STOP*********", arguments.toString())
                val vehicleNumber: String = arguments["vehicleNumber"] as String
                val driverName: String = arguments["driverName"] as String
                val remark: String = arguments["remark"] as String
                val items: List<Map<*, *>> = arguments["items"] as List<Map<*, *>>
                val itemArray = arrayListOf<ShippingNoteInfo>()

                items.forEach {
                    val shippingNoteInfo = ShippingNoteInfo()
                    shippingNoteInfo.serialNumber = it["serialNumber"] as String?
                    shippingNoteInfo.shippingNoteNumber = it["shippingNoteNumber"] as String?
                    shippingNoteInfo.startCountrySubdivisionCode =
                        it["startCountrySubdivisionCode"] as String?
                    shippingNoteInfo.endCountrySubdivisionCode =
                        it["endCountrySubdivisionCode"] as String?
                    shippingNoteInfo.startLatitude = it["startLatitude"] as Double?
                    shippingNoteInfo.startLongitude = it["startLongitude"] as Double?
                    shippingNoteInfo.endLatitude = it["endLatitude"] as Double?
                    shippingNoteInfo.endLongitude = it["endLongitude"] as Double?
                    shippingNoteInfo.startLocationText = it["startLocationText"] as String?
                    shippingNoteInfo.endLocationText = it["endLocationText"] as String?
                    Log.i("******STOP*********", JSONObject.toJSONString(shippingNoteInfo))
                    itemArray.add(shippingNoteInfo)
                }
                // The reply only arrives through the listener; no result is sent if neither
                // callback runs.
                LocationOpenApi.stop(
                    activity,
                    vehicleNumber,
                    driverName,
                    remark,
                    itemArray.toTypedArray(),
                    object : OnResultListener {
                        override fun onSuccess(res: MutableList<ShippingNoteInfo>?) {
                            val jsonObject = JSONObject()
                            jsonObject["code"] = 200
                            jsonObject["data"] = JSONObject.toJSON(res)
                            result.success(jsonObject.toJSONString())
                        }

                        // Uses the same failure format as start, so Dart code can share one
                        // decoder across the note calls.
                        override fun onFailure(code: String?, message: String?) {
                            val jsonObject = JSONObject()
                            jsonObject["code"] = code
                            jsonObject["message"] = message
                            result.success(jsonObject.toJSONString())
                        }
                    })
            }
            "pause" -> {
                // Uses the same argument rules as start; the items must be maps with nullable
                // string and double fields.
                val arguments = call.arguments as Map<*, *>
                Log.i("******PAUSE*********", arguments.toString())
                val vehicleNumber: String = arguments["vehicleNumber"] as String
                val driverName: String = arguments["driverName"] as String
                val remark: String = arguments["remark"] as String
                val items: List<Map<*, *>> = arguments["items"] as List<Map<*, *>>
                val itemArray = arrayListOf<ShippingNoteInfo>()

                items.forEach {
                    val shippingNoteInfo = ShippingNoteInfo()
                    shippingNoteInfo.serialNumber = it["serialNumber"] as String?
                    shippingNoteInfo.shippingNoteNumber = it["shippingNoteNumber"] as String?
                    shippingNoteInfo.startCountrySubdivisionCode =
                        it["startCountrySubdivisionCode"] as String?
                    shippingNoteInfo.endCountrySubdivisionCode =
                        it["endCountrySubdivisionCode"] as String?
                    shippingNoteInfo.startLatitude = it["startLatitude"] as Double?
                    shippingNoteInfo.startLongitude = it["startLongitude"] as Double?
                    shippingNoteInfo.endLatitude = it["endLatitude"] as Double?
                    shippingNoteInfo.endLongitude = it["endLongitude"] as Double?
                    shippingNoteInfo.startLocationText = it["startLocationText"] as String?
                    shippingNoteInfo.endLocationText = it["endLocationText"] as String?
                    Log.i("******PAUSE-MODEL*********", JSONObject.toJSONString(shippingNoteInfo))
                    itemArray.add(shippingNoteInfo)
                }
                // Passes pause the same activity, strings and note array layout as the other note
                // calls.
                LocationOpenApi.pause(
                    activity,
                    vehicleNumber,
                    driverName,
                    remark,
                    itemArray.toTypedArray(),
                    object : OnResultListener {
                        override fun onSuccess(res: MutableList<ShippingNoteInfo>?) {
                            val jsonObject = JSONObject()
                            jsonObject["code"] = 200
                            jsonObject["data"] = JSONObject.toJSON(res)
                            result.success(jsonObject.toJSONString())
                        }

                        override fun onFailure(code: String?, message: String?) {
                            val jsonObject = JSONObject()
                            jsonObject["code"] = code
                            jsonObject["message"] = message
                            result.success(jsonObject.toJSONString())
                        }
                    })
            }
            "send" -> {
                // Takes the same arguments as the other note calls but uses a different listener
                // type below.
                val arguments = call.arguments as Map<*, *>
                Log.i("******SEND*********", arguments.toString())
                val vehicleNumber: String = arguments["vehicleNumber"] as String
                val driverName: String = arguments["driverName"] as String
                val remark: String = arguments["remark"] as String
                val items: List<Map<*, *>> = arguments["items"] as List<Map<*, *>>
                val itemArray = arrayListOf<ShippingNoteInfo>()

                items.forEach {
                    val shippingNoteInfo = ShippingNoteInfo()
                    shippingNoteInfo.serialNumber = it["serialNumber"] as String?
                    shippingNoteInfo.shippingNoteNumber = it["shippingNoteNumber"] as String?
                    shippingNoteInfo.startCountrySubdivisionCode =
                        it["startCountrySubdivisionCode"] as String?
                    shippingNoteInfo.endCountrySubdivisionCode =
                        it["endCountrySubdivisionCode"] as String?
                    shippingNoteInfo.startLatitude = it["startLatitude"] as Double?
                    shippingNoteInfo.startLongitude = it["startLongitude"] as Double?
                    shippingNoteInfo.endLatitude = it["endLatitude"] as Double?
                    shippingNoteInfo.endLongitude = it["endLongitude"] as Double?
                    shippingNoteInfo.startLocationText = it["startLocationText"] as String?
                    shippingNoteInfo.endLocationText = it["endLocationText"] as String?
                    Log.i("******SEND-MODEL*********", JSONObject.toJSONString(shippingNoteInfo))
                    itemArray.add(shippingNoteInfo)
                }
                // Replies through OnSendResultListener, whose failure callback also receives a
                // list of notes.
                LocationOpenApi.send(
                    activity,
                    vehicleNumber,
                    driverName,
                    remark,
                    itemArray.toTypedArray(),
                    object : OnSendResultListener {
                        // On success the reply holds the number 200 and the converted list,
                        // matching the OnResultListener branches.
                        override fun onSuccess(res: MutableList<ShippingNoteInfo>?) {
                            val jsonObject = JSONObject()
                            jsonObject["code"] = 200
                            jsonObject["data"] = JSONObject.toJSON(res)
                            result.success(jsonObject.toJSONString())
                        }

                        // The notes passed to this callback are not copied into the reply, so Dart
                        // only sees the code and message.
                        override fun onFailure(
                            code: String?,
                            message: String?,
                            items: MutableList<ShippingNoteInfo>?
                        ) {
                            val jsonObject = JSONObject()
                            jsonObject["code"] = code
                            jsonObject["message"] = message
                            result.success(jsonObject.toJSONString())
                        }
                    })
            }
            "getLocation" -> {
                // This call ignores call.arguments entirely.
                Log.i("******GET-LOCATION*********", "ok")
                // The flag passed to the helper is fixed at false here, so Dart cannot change it.
                LocationUtils.getLocation(false, object : OnGetLocationResultListener {
                    // On failure the reply holds the number 500 and joins the helper's code and
                    // message with no separator. For example, code "12" and message "denied" give
                    // "12denied".
                    override fun onFailure(code: String?, message: String?) {
                        val jsonObject = JSONObject()
                        jsonObject["code"] = 500
                        jsonObject["message"] = code + message
                        result.success(jsonObject.toJSONString())
                    }

                    override fun onGetLocationSuccess(aMapLocation: AMapLocation?) {
                        // The reply starts as a 500 with the fixed fallback message, so a null
                        // location still gets that reply.
                        val jsonObject = JSONObject()
                        jsonObject["code"] = 500
                        jsonObject["message"] = "定位数据异常, 请打开定位重新尝试"
                        aMapLocation?.let {
                            // Once a location object arrives, the code becomes 200 whatever its
                            // errorCode is. errorCode is sent separately, so Dart must check it to
                            // know whether lat and lon can be used.
                            jsonObject["code"] = 200
                            // errorInfo replaces the fallback message only when it is present.
                            jsonObject["message"] = it.errorInfo ?: "定位数据异常, 请打开定位重新尝试"
                            jsonObject["errorCode"] = it.errorCode
                            jsonObject["lat"] = it.latitude
                            jsonObject["lon"] = it.longitude
                            jsonObject["province"] = it.province ?: ""
                            // cityCode and adCode fall back to the number 0, while the other text
                            // fields fall back to empty strings. Dart must therefore accept either
                            // a string or a number under these two keys.
                            jsonObject["cityCode"] = it.cityCode ?: 0
                            jsonObject["adCode"] = it.adCode ?: 0
                            jsonObject["city"] = it.city ?: ""
                            jsonObject["country"] = it.country ?: ""
                            jsonObject["street"] = it.street ?: ""
                            // The address goes under the key "getAddress", and that is the name
                            // Dart must read.
                            jsonObject["getAddress"] = it.address ?: ""
                        }
                        // Sends exactly one reply, whether or not a location was present.
                        result.success(jsonObject.toJSONString())
                    }
                })
            }
            "initLocation" -> {
                // Passes the current activity and the object from LocationListener.getInstance().
                // The reply is null and is sent at once, without waiting for any callback.
                LocationUtils.init(activity, LocationListener.getInstance())
                Log.i("******INIT-LOCATION*********", "ok")
                result.success(null)
            }
            else -> {
                // Unknown method names get Flutter's not-implemented reply, which Dart receives as
                // a MissingPluginException.
                result.notImplemented()
            }
        }
    }

    /**
     * Only removes the handler; the stored activity and context are still referenced afterwards.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        TODO("Not yet implemented")
    }

    override fun onCancel(arguments: Any?) {
        TODO("Not yet implemented")
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Stored before the SDK init, so any method call handled after this point has an activity
        // to pass.
        activity = binding.activity
        //初始化OpenApi
        LocationOpenApi.init(activity.application)
    }

    /**
     * Leaves activity pointing at the old instance until onReattachedToActivityForConfigChanges
     * replaces it.
     */
    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Only swaps the stored activity; the SDK is not initialised again on reattach.
        activity = binding.activity
    }

    /**
     * Leaves activity set to the detached instance, so a later method call would pass that
     * instance to the SDK.
     */
    override fun onDetachedFromActivity() {
    }
}
