package com.cyvofen.plugin.ads

import android.app.Activity
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Records what the Dart side gets back: the success value, the error, or not implemented. */
class Reply : MethodChannel.Result {
    val answers = mutableListOf<Any?>()
    override fun success(result: Any?) { answers += result }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers += "error $errorCode: $errorMessage" }
    override fun notImplemented() { answers += "not implemented" }

    /** Lets the main looper run until the reply has come, then checks that it came exactly once. */
    fun await(): Any? {
        val end = System.currentTimeMillis() + 5000
        do {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        } while (answers.isEmpty() && System.currentTimeMillis() < end)
        return answers.single()
    }
}

/** Does the Flutter engine's part: attaches a real AdsPlugin to a messenger and to an activity. */
class Host(activityClass: Class<out Activity> = Activity::class.java) {
    val activity: Activity = Robolectric.buildActivity(activityClass).setup().get()
    val plugin = AdsPlugin()
    private val messenger = BinaryMessenger()

    init {
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(messenger))
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
    }

    /** Sends a call on the "ads" channel as the Dart side would and answers its reply. */
    fun call(method: String, arguments: Any? = null): Any? =
        Reply().also { messenger.send("ads", MethodCall(method, arguments), it) }.await()
}
