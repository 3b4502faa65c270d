// Stand-in for the Flutter engine's plugin API: called members only; the host implements BinaryMessenger and Registrar.
package io.flutter.plugin.common

import android.content.Context

class MethodCall(val method: String, val arguments: Any?) {
    /**
     * Non-map arguments give null here; Flutter's MethodCall throws ClassCastException for them.
     */
    fun <T> argument(key: String) = (arguments as? Map<*, *>)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface MethodCallHandler { fun onMethodCall(call: MethodCall, result: Result) }

    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMessageHandler(name, handler)
    fun invokeMethod(method: String, arguments: Any?) = messenger.send(name, MethodCall(method, arguments))
}

interface BinaryMessenger {
    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?)
    fun send(channel: String, call: MethodCall)
}

interface PluginRegistry {
    interface Registrar {
        fun messenger(): BinaryMessenger
        fun context(): Context
    }
}
