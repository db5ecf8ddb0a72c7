/*
 * Answers identifier queries for the plugin. The advertising-ID calls go through
 * AdvertisingIdClient on an IO thread via answerFromSdk. The OS-brand and ANDROID_ID checks reply
 * at once on the calling thread. Calls that need an activity reply with error code "-1" when the
 * weak reference is empty or cleared.
 */
package com.cyvofen.plugin.ads

import android.app.Activity
import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.huawei.hms.ads.identifier.AdvertisingIdClient
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/**
 * A singleton ViewModel whose only use here is viewModelScope, so one scope is shared by every
 * call.
 */
object IdentifierHelper : ViewModel() {
    private const val TAG = "HWIdentifierHelper"
    private const val HARMONY_OS = "harmony"

    fun getAdvertisingIdInfo(actRef: WeakReference<Activity>?, result: MethodChannel.Result) {
        // "" when the SDK fails, so Dart always gets a string.
        answerFromSdk(actRef, result) { act ->
            try {
                AdvertisingIdClient.getAdvertisingIdInfo(act).id
            } catch (e: Exception) {
                ""
            }
        }
    }
    fun verifyAdId(actRef: WeakReference<Activity>?, call: MethodCall, result: MethodChannel.Result) {
        // adId must be a String and isLimitAdTracking a Boolean, or the casts throw before
        // answerFromSdk runs.
        val args = call.arguments as Map<*, *>
        val adId = args["adId"] as String
        val isLimitAdTracking = args["isLimitAdTracking"] as Boolean
        answerFromSdk(actRef, result) { act ->
            try {
                AdvertisingIdClient.verifyAdId(act, adId, isLimitAdTracking)
            } catch (e: Exception) {
                false
            }
        }
    }

    /** The SDK blocks, so it is called off the main thread; the reply goes back on the main thread. */
    private fun answerFromSdk(actRef: WeakReference<Activity>?, result: MethodChannel.Result, sdkCall: (Activity) -> Any) {
        val act = actRef?.get()
        if (act == null) {
            result.error("-1", "no act found", null)
            return
        }
        viewModelScope.launch {
            // The lambda's value goes to Dart as is: getAdvertisingIdInfo sends a String and
            // verifyAdId's fallback sends false.
            result.success(withContext(Dispatchers.IO) { sdkCall(act) })
        }
    }
    fun isHarmonyOS(result: MethodChannel.Result) {
        try {
            val buildExClass = Class.forName("com.huawei.system.BuildEx")
            val osBrand = buildExClass.getMethod("getOsBrand")
            // getOsBrand is looked up on the class and invoked with the class as receiver; any
            // failure, such as the class being absent, lands in the catch and answers false.
            val value = osBrand.invoke(buildExClass)
            result.success(HARMONY_OS == value)
        } catch (e: Exception) {
            result.success(false)
        }
    }
    fun getAndroidId(actRef: WeakReference<Activity>?, result: MethodChannel.Result) {
        val act = actRef?.get()
        if (act == null) {
            result.error("-1", "no act found", null)
            return
        }
        // A null from the settings provider becomes "" so Dart always receives a string.
        val androidId = Settings.Secure.getString(act.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        result.success(androidId)
    }

}
