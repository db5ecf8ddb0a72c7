package com.cyvofen.plugin.ads

import android.app.Activity
import android.provider.Settings
import androidx.lifecycle.ViewModel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference

object IdentifierHelper : ViewModel() {
    private const val TAG = "HWIdentifierHelper"
    private const val HARMONY_OS = "harmony"

    fun getAdvertisingIdInfo(actRef: WeakReference<Activity>?, result: MethodChannel.Result) {
        result.success("")
    }
    fun verifyAdId(actRef: WeakReference<Activity>?, call: MethodCall, result: MethodChannel.Result) {
        result.success(false)
    }
    fun isHarmonyOS(result: MethodChannel.Result) {
        try {
            // Looked up by reflection because the class only exists on some devices. Any lookup or
            // call failure reports false.
            val buildExClass = Class.forName("com.huawei.system.BuildEx")
            val osBrand = buildExClass.getMethod("getOsBrand")
            // The method is called with the class as receiver.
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
        // Null becomes "" so Dart always gets a string.
        val androidId = Settings.Secure.getString(act.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        result.success(androidId)
    }

}
