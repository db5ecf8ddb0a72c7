// Stand-in for the MSA OAID SDK's supplier: a new one is not supported and has no ids.
package com.bun.miitmdid.pojo

import com.bun.miitmdid.interfaces.IdSupplier

class IdSupplierImpl(
    override val isSupported: Boolean = false,
    override val isLimited: Boolean = false,
    override val isSupportRequestOAIDPermission: Boolean = false,
    override val oaid: String = "",
    override val vaid: String = "",
    override val aaid: String = "",
) : IdSupplier
