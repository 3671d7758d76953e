// Stand-in for the Flutter host: the types of Flutter's event channel that the plugin names.
package io.flutter.plugin.common

class EventChannel {
    interface EventSink

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)

        fun onCancel(arguments: Any?)
    }
}
