// Stand-in for the Flutter host: the messenger between Dart and the platform. It carries method
// calls as they are, in place of Flutter's encoded messages.
package io.flutter.plugin.common

interface BinaryMessenger {
    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?)

    fun send(channel: String, call: MethodCall, reply: MethodChannel.Result)
}
