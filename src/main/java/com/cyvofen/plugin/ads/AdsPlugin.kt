/*
 * Bridges a Flutter method channel named "ads" to native identifier lookups. Each incoming method
 * name is routed to OAIDHelper, IdentifierHelper or an inline answer, and every branch replies
 * through the Result it was given. The plugin holds only a weak reference to the current activity,
 * kept up to date by the activity lifecycle callbacks. It hands that reference to the helpers,
 * which reply with an error or an error map when the activity is gone.
 */
package com.cyvofen.plugin.ads

import android.app.Activity
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.lang.ref.WeakReference

class AdsPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  private val TAG = "AdsPlugin"

  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel: MethodChannel

  /**
   * Created on first use and then kept for the plugin's life, so its certificate-initialised flag
   * carries across calls.
   */
  private val oaidHelper: OAIDHelper by lazy { OAIDHelper() }

  /**
   * Weak, so the plugin never keeps a finished activity alive; it is null between a detach and the
   * next attach.
   */
  private var actRef: WeakReference<Activity>? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ads")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "getIds" ->  {
        // Each of the three keys must hold a Boolean, or the cast throws before any reply is sent.
        val args = call.arguments as Map<*, *>
        val isGetOAID = args["oaid"] as Boolean
        val isGetVAID = args["vaid"] as Boolean
        val isGetAAID = args["aaid"] as Boolean
        this.oaidHelper.getIds(actRef?.get(), result, isGetOAID, isGetVAID, isGetAAID)
      }
      "verifyAdId" -> {
        IdentifierHelper.verifyAdId(actRef, call, result)
      }
      "isHarmonyOS" -> {
        IdentifierHelper.isHarmonyOS(result)
      }
      "getIdentifier" -> {
        IdentifierHelper.getAdvertisingIdInfo(actRef, result)
      }
      "getAndroidId" -> {
        IdentifierHelper.getAndroidId(actRef, result)
      }
      "getPlatformVersion" -> {
        result.success(Build.VERSION.RELEASE)
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Removing the handler stops the channel from delivering further calls to this instance.
    channel.setMethodCallHandler(null)
  }


  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    actRef?.clear()
    actRef = WeakReference(binding.activity)
  }

  override fun onDetachedFromActivity() {
    actRef = null
  }

  /**
   * A configuration change runs the detach callback and then this one, so actRef is briefly null
   * and then points at the recreated activity.
   */
  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    onAttachedToActivity(binding)
  }

  override fun onDetachedFromActivityForConfigChanges() {
    onDetachedFromActivity()
  }
}
