// Stand-in for the Flutter host: the engine's plugin registry and activity control surface.
package io.flutter.embedding.engine.plugins

import android.app.Activity
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
    private val plugins = mutableListOf<FlutterPlugin>()
    private var activityBinding: ActivityPluginBinding? = null

    /**
     * Flutter ignores a repeated plugin class; this stub adds it twice.
     */
    fun add(plugin: FlutterPlugin) {
        plugins.add(plugin)
        plugin.onAttachedToEngine(binding)
        activityBinding?.let { (plugin as? ActivityAware)?.onAttachedToActivity(it) }
    }

    /**
     * Unlike Flutter, never calls onReattachedToActivityForConfigChanges after a config-change
     * detach.
     */
    fun attachToActivity(activity: Activity) {
        val activityBinding = ActivityPluginBinding(activity)
        this.activityBinding = activityBinding
        plugins.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(activityBinding) }
    }

    fun detachFromActivityForConfigChanges() {
        activityBinding = null
        plugins.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivityForConfigChanges() }
    }

    fun detachFromActivity() {
        activityBinding = null
        plugins.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
    }

    fun removeAll() {
        plugins.forEach { it.onDetachedFromEngine(binding) }
        plugins.clear()
    }
}
