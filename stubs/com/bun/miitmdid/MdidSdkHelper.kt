// Stand-in for the MSA OAID SDK, a vendor device service that is not served: only what the plugin calls.
// It takes a certificate that parses as X.509, then answers inside InitSdk (code 1008610, the synchronous
// result) with ids made once and kept in the app's SharedPreferences.
package com.bun.miitmdid.core

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IPermissionCallbackListener
import com.bun.miitmdid.pojo.IdSupplierImpl
import java.security.cert.CertificateFactory
import java.util.UUID

object MdidSdkHelper {
    const val SDK_VERSION_CODE = 1
    const val SDK_VERSION = "stand-in"
    /** The permission that requestOAIDPermission looks for. */
    const val OAID_PERMISSION = "com.bun.miitmdid.permission.OAID"
    private var isCertAccepted = false

    fun InitCert(context: Context, pem: String): Boolean {
        isCertAccepted = try {
            CertificateFactory.getInstance("X.509").generateCertificate(pem.byteInputStream())
            true
        } catch (e: Exception) {
            false
        }
        return isCertAccepted
    }

    fun InitSdk(
        context: Context, isLogOn: Boolean, isGetOAID: Boolean, isGetVAID: Boolean, isGetAAID: Boolean,
        listener: IIdentifierListener,
    ): Int {
        if (!isCertAccepted) return 1008616
        val prefs = context.getSharedPreferences("msa_ids", Context.MODE_PRIVATE)
        fun id(key: String, wanted: Boolean): String = if (!wanted) "" else
            prefs.getString(key, null) ?: UUID.randomUUID().toString().also { prefs.edit().putString(key, it).apply() }
        val supplier = IdSupplierImpl(true, false, false, id("oaid", isGetOAID), id("vaid", isGetVAID), id("aaid", isGetAAID))
        listener.onSupport(supplier)
        return 1008610
    }

    fun requestOAIDPermission(context: Context?, listener: IPermissionCallbackListener) {
        val granted = context?.checkSelfPermission(OAID_PERMISSION) == PackageManager.PERMISSION_GRANTED
        Handler(Looper.getMainLooper()).post {
            if (granted) listener.onGranted(arrayOf(OAID_PERMISSION)) else listener.onDenied(listOf(OAID_PERMISSION))
        }
    }
}
