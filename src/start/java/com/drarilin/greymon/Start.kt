package com.drarilin.greymon

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.parser.Feature
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/**
 * The app's start (see README): launches MainActivity under Robolectric as the launcher does, then
 * plays the Dart side with the calls in the file that -Dcalls names, one a line: the method, a space,
 * the arguments as JSON. -Dfix=lat,lon is the position that the device's GPS reports.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val fix = System.getProperty("fix")?.split(',')?.let { DartSide.gpsFix(it[0].toDouble(), it[1].toDouble()) }
        val messenger = DartSide.messenger(DartSide.launch())
        File(System.getProperty("calls")).readLines().filter { it.isNotBlank() }.forEach { line ->
            val method = line.substringBefore(' ')
            val arguments = DartSide.decode(line.substringAfter(' ', ""))
            println("$method -> ${DartSide.call(messenger, method, arguments, fix) ?: "no reply"}")
        }
    }
}

/** The Dart side of the app: what it does on the "location_report" channel. */
object DartSide {
    /** Starts the app from its launcher intent, once the user has allowed it the location. */
    fun launch(): ActivityController<out Activity> {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(activityClass, intent).setup()
    }

    fun messenger(app: ActivityController<out Activity>): BinaryMessenger =
        (app.get() as FlutterActivity).flutterEngine!!.dartExecutor

    /** Arguments as Flutter's standard codec delivers them: whole numbers Integer, others Double. */
    fun decode(json: String): Any? =
        if (json.isBlank()) null else JSON.parse(json, JSON.DEFAULT_PARSER_FEATURE and Feature.UseBigDecimal.mask.inv())

    fun gpsFix(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        accuracy = 5f
    }

    /**
     * Sends one call and moves the clock on, up to 10 s, until its reply comes, the device reporting
     * [fix] meanwhile; the reply as text (a success as its value), or null when none came.
     */
    fun call(messenger: BinaryMessenger, method: String, arguments: Any? = null, fix: Location? = null): String? {
        var reply: String? = null
        messenger.send("location_report", MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) {
                reply = "$result"
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                reply = "error $errorCode: $errorMessage"
            }

            override fun notImplemented() {
                reply = "notImplemented"
            }
        })
        val locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        repeat(100) {
            if (reply != null) return reply
            fix?.let {
                it.time = System.currentTimeMillis()
                it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                shadowOf(locationManager).simulateLocation(it)
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50) // AMap's own thread works in real time
        }
        return reply
    }
}
