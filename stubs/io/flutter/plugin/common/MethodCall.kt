// Stand-in for the Flutter host: a method call as the Dart side sends it.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?)
