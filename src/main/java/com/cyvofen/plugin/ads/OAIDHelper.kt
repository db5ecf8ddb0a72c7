/*
 * Fetches OAID, VAID and AAID through MdidSdkHelper and replies to Flutter with a map holding
 * success and data. getIds loads the package's PEM certificate once, stores the Result and context
 * in fields, and then starts the SDK with this object as listener. onSupport later reads those
 * fields, builds the reply and clears them. When IDs are limited but the SDK can ask for
 * permission, the reply waits for a permission callback, which either reruns getIds or answers
 * failure.
 */
package com.cyvofen.plugin.ads

import android.content.Context
import android.util.Log
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IPermissionCallbackListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.bun.miitmdid.pojo.IdSupplierImpl
import io.flutter.plugin.common.MethodChannel
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class OAIDHelper :IIdentifierListener {

    companion object {
        private const val TAG = "OAIDHelper"
        /**
         * Reads the asset line by line and rejoins the lines with '\n', so every line, including
         * the last, ends in a newline; an IOException, such as a missing asset, yields an empty
         * string instead of throwing.
         */
        fun loadPemFromAssetFile(context: Context, assetFileName: String): String {
            return try {
                val inputStream = context.assets.open(assetFileName)
                val sb = StringBuilder()
                BufferedReader(InputStreamReader(inputStream)).use { bf ->
                    var line = bf.readLine()
                    while (line != null) {
                        sb.append(line)
                        sb.append('\n')
                        line = bf.readLine()
                    }
                }
                Log.d(TAG, "cert: $sb")
                sb.toString()
            } catch (e: IOException) {
                Log.e(TAG, "loadPemFromAssetFile failed")
                ""
            }
        }
        private const val isSDKLogOn = false  //调试完成后，release版不要输出log

        /**
         * The failure envelope; data defaults to an empty map, and onSupport passes support false
         * when the device reports no support.
         */
        fun errorIds(data: Map<String, Any> = mapOf()): Map<String, Any> {
            return mapOf(
                "success" to false,
                "data" to data,
            )
        }

        fun successIds(data: Map<String, Any>): Map<String, Any> {
            return mapOf(
                "success" to true,
                "data" to data,
            )
        }
    }

    /**
     * The flags default to OAID only, and the permission retry in onSupport relies on these
     * defaults.
     */
    fun getIds(
        context: Context?,
        result: MethodChannel.Result,
        isGetOAID: Boolean = true,
        isGetVAID: Boolean = false,
        isGetAAID: Boolean = false,
    ) {
        if (context == null) {
            result.success(errorIds())
            return
        }
        this.context = context
        Log.d(
            TAG, "SDK_VERSION_CODE: ${
                MdidSdkHelper.SDK_VERSION_CODE
            }, SDK_VERSION: ${MdidSdkHelper.SDK_VERSION}"
        )
        startTimeMillis = System.currentTimeMillis()
        // The certificate is loaded once per helper; if InitCert returns false, the flag stays
        // false and the next call loads it again.
        if (!isCertInit) {
            try {
                // For a package com.example.app, the asset read is com.example.app.cert.pem.
                val pem = loadPemFromAssetFile(context, getCertFileName(context))
                isCertInit = MdidSdkHelper.InitCert(context, pem)
            } catch (e: Error) {
                result.success(errorIds())
                Log.e(TAG, e.toString())
                e.printStackTrace()
                return
            }
        }

        // onSupport answers through this field and does nothing while it is null. It is set before
        // InitSdk, which may answer through onSupport before it returns.
        this.result = result
        val errCode: Int
        try {
            errCode = MdidSdkHelper.InitSdk(
                context,
                isSDKLogOn,
                isGetOAID,
                isGetVAID,
                isGetAAID,
                this
            )
        } catch (e: Error) {
            result.success(errorIds())
            Log.e(TAG, e.toString())
            return
        }

        // This supplier is built here, not by the SDK, and for the failure codes below its
        // isSupported flag decides which reply onSupport sends. An unrecognised code only logs,
        // which leaves the Result stored for a later onSupport.
        val idSupplier = IdSupplierImpl()
        // Init result codes returned by the MSA SDK
        when (errCode) {
            // For these codes no reply is sent here, because the SDK answers through onSupport,
            // within InitSdk (1008610) or later (1008614).
            1008610, 1008614 -> Log.d(
                TAG,
                "sdk init success"
            )

            1008611 -> {
                Log.w(TAG, "manufacturer not supported")
                onSupport(idSupplier)
            }
            1008612 -> {
                Log.w(TAG, "device not supported")
                onSupport(idSupplier)
            }
            1008613 -> {
                Log.w(TAG, "failed to load config file")
                onSupport(idSupplier)
            }
            1008615 -> {
                Log.w(TAG, "sdk call error")
                onSupport(idSupplier)
            }
            1008616 -> {
                Log.w(TAG, "cert not init or check not pass")
                onSupport(idSupplier)
            }
            else -> Log.w(TAG, "getDeviceIds: unknown code: $errCode")
        }
    }

    override fun onSupport(supplier: IdSupplier?) {
        // A null field means no request is pending, or one was already answered and cleared, so
        // the callback is ignored.
        val result = this.result ?: return
        if (supplier == null) {
            Log.w(TAG, "onSupport: supplier is null")
            result.success(errorIds())
            return
        }


        val support = supplier.isSupported
        val limit = supplier.isLimited
        val isSupportRequestOAIDPermission = supplier.isSupportRequestOAIDPermission
        Log.d(
            TAG, "support: $support\n" +
                    "limit: $limit\n" +
                    "isSupportRequestOAIDPermission: $isSupportRequestOAIDPermission\n" +
                    "OAID: " + supplier.oaid + "\n" +
                    "VAID: " + supplier.vaid + "\n" +
                    "AAID: " + supplier.aaid + "\n" +
                    "Time Consume: " + (System.currentTimeMillis() - startTimeMillis) + "ms\n"
        )
        if (!support) {
            result.success(errorIds(mapOf("support" to false)))
        } else {
            if (!limit) {
                result.success(
                    successIds(
                        mapOf(
                            "support" to true,
                            "limit" to false,
                            "isSupportRequestOAIDPermission" to isSupportRequestOAIDPermission,
                            "oaid" to supplier.oaid,
                            "aaid" to supplier.aaid,
                            "vaid" to supplier.vaid
                        )
                    )
                )
            } else {
                if (supplier.isSupportRequestOAIDPermission) {
                    // The callbacks capture the local result, not the field. onGranted reruns
                    // getIds with the default flags, so the retry asks only for the OAID; onDenied
                    // and onAskAgain answer failure and clear the state.
                    MdidSdkHelper.requestOAIDPermission(
                        context,
                        object : IPermissionCallbackListener {
                            override fun onGranted(permissions: Array<String>) {
                                Log.d(TAG, "onGranted: $permissions")
                                getIds(context, result)
                            }

                            override fun onDenied(permissions: List<String>) {
                                Log.d(TAG, "onDenied: $permissions")
                                result.success(errorIds())
                                clear()
                            }

                            override fun onAskAgain(permissions: List<String>) {
                                Log.d(TAG, "onAskAgain: $permissions")
                                result.success(errorIds())
                                clear()
                            }
                        })
                    // State stays until the permission callback has answered
                    return
                } else {
                    result.success(errorIds())
                }
            }
        }
        // Reached after every immediate reply, so a later onSupport without a new getIds is
        // ignored.
        clear()
    }


    private fun clear() {
        result = null
        context = null
    }
    private fun getCertFileName(context: Context): String {
        return "${context.packageName}.cert.pem"
    }
    /**
     * Set only by a true InitCert result and never reset, so after a successful init the
     * certificate is not sent to the SDK again.
     */
    private var isCertInit = false
    private var result: MethodChannel.Result? = null
    private var context: Context? = null
    /**
     * Set at the start of each getIds and used only to log how long the SDK took to reach
     * onSupport.
     */
    private var startTimeMillis: Long = 0
}
