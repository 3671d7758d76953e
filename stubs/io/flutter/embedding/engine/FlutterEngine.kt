// Stand-in for the Flutter host: an engine whose messenger carries method calls between the Dart
// side and the handlers that channels set, in place of Flutter's engine and Dart VM.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.PluginRegistry
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterEngine(context: Context) {
    /** What Dart sends and what the platform channels listen on. */
    val dartExecutor: BinaryMessenger = object : BinaryMessenger {
        private val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()

        override fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
            if (handler == null) handlers.remove(channel) else handlers[channel] = handler
        }

        // As Flutter does, a call that no handler takes gets no reply, and a handler that throws
        // answers with an error.
        override fun send(channel: String, call: MethodCall, reply: MethodChannel.Result) {
            val handler = handlers[channel] ?: return
            try {
                handler.onMethodCall(call, reply)
            } catch (e: RuntimeException) {
                reply.error("error", e.message, null)
            }
        }
    }

    val plugins = PluginRegistry(
        FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor)
    )

    fun destroy() = plugins.removeAll()
}
