package io.flutter.plugins

import android.util.Log
import io.flutter.embedding.engine.FlutterEngine

/** Generated file: registers the app's plugins with the engine, as Flutter's tool writes it. */
object GeneratedPluginRegistrant {
    private const val TAG = "GeneratedPluginRegistrant"

    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        try {
            flutterEngine.plugins.add(com.dradeto.location_report.LocationReportPlugin())
        } catch (e: Exception) {
            Log.e(TAG, "Error registering plugin location_report, com.dradeto.location_report.LocationReportPlugin", e)
        }
    }
}
