// Stand-in for the MSA OAID SDK's listener and supplier types: only what the plugin calls.
package com.bun.miitmdid.interfaces

interface IdSupplier {
    val isSupported: Boolean
    val isLimited: Boolean
    val isSupportRequestOAIDPermission: Boolean
    val oaid: String
    val vaid: String
    val aaid: String
}

interface IIdentifierListener {
    fun onSupport(supplier: IdSupplier?)
}

interface IPermissionCallbackListener {
    fun onGranted(permissions: Array<String>)
    fun onDenied(permissions: List<String>)
    fun onAskAgain(permissions: List<String>)
}
