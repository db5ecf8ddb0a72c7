package com.cyvofen.plugin.ads

import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.pojo.IdSupplierImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** onSupport with a limited supplier, as a device that restricts the OAID answers it. */
@RunWith(RobolectricTestRunner::class)
class OAIDHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A helper with a request pending, as getIds leaves it, and no SDK answer on the way. */
    private fun answerLimited(isSupportRequestOAIDPermission: Boolean): Any? {
        val helper = OAIDHelper()
        val reply = Reply()
        for ((name, value) in mapOf("result" to reply, "context" to app)) {
            OAIDHelper::class.java.getDeclaredField(name).apply { isAccessible = true }.set(helper, value)
        }
        helper.onSupport(IdSupplierImpl(true, true, isSupportRequestOAIDPermission))
        return reply.await()
    }

    @Test
    fun limitedSupplierAnswersOnlyWhenThePermissionIsGranted() {
        val failed = mapOf("success" to false, "data" to mapOf<String, Any>())
        assertEquals(failed, answerLimited(false))
        assertEquals(failed, answerLimited(true))
        shadowOf(app).grantPermissions(MdidSdkHelper.OAID_PERMISSION)
        val data = (answerLimited(true) as Map<*, *>)["data"] as Map<*, *>
        assertEquals(36, (data["oaid"] as String).length)
        assertEquals("", data["vaid"])
    }
}
