// Stand-in for the Flutter host: the part of Flutter's FlutterActivity that this app uses.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

/**
 * Creates an engine, has the app's plugins registered with it and attaches them to this activity;
 * on destroy detaches them from the activity, then from the engine.
 */
open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        GeneratedPluginRegistrant.registerWith(engine)
        engine.plugins.attachToActivity(this)
    }

    override fun onDestroy() {
        flutterEngine?.let {
            if (isChangingConfigurations) {
                it.plugins.detachFromActivityForConfigChanges()
            } else {
                it.plugins.detachFromActivity()
            }
            it.destroy()
        }
        flutterEngine = null
        super.onDestroy()
    }
}
