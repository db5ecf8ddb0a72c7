package com.cyvofen.plugin.ads

import android.app.Activity
import android.provider.Settings
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An app whose cert asset is missing: none is named after this package. */
class CertlessActivity : Activity() {
    override fun getPackageName() = "com.example.nocert"
}

@RunWith(RobolectricTestRunner::class)
class AdsPluginTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with its own Host, plugin
     * and activity.
     */
    private val host = Host()

    /**
     * Fails the test unless success is true, then returns the data map.
     */
    private fun data(reply: Any?): Map<*, *> = (reply as Map<*, *>).also { assertEquals(true, it["success"]) }["data"] as Map<*, *>

    @Test
    fun getIdsAnswersTheAskedIdsAndKeepsThem() {
        val first = data(host.call("getIds", mapOf("oaid" to true, "vaid" to true, "aaid" to false)))
        // Removing the three id keys leaves only the flags, which can be compared exactly while
        // the ids are random.
        assertEquals(mapOf("support" to true, "limit" to false, "isSupportRequestOAIDPermission" to false), first - setOf("oaid", "vaid", "aaid"))
        // 36 is the length of a UUID string.
        assertEquals(36, (first["oaid"] as String).length)
        assertNotEquals(first["oaid"], first["vaid"])
        assertEquals("", first["aaid"])
        val second = data(host.call("getIds", mapOf("oaid" to true, "vaid" to false, "aaid" to false)))
        // The oaid is kept in SharedPreferences, so the second call returns the same value.
        assertEquals(first["oaid"], second["oaid"])
        assertEquals("", second["vaid"])
    }

    @Test
    fun getIdsWithoutTheCertAnswersCertNotInit() {
        val reply = Host(CertlessActivity::class.java).call("getIds", mapOf("oaid" to true, "vaid" to false, "aaid" to false))
        // With no accepted certificate, data holds only support set to false.
        assertEquals(mapOf("success" to false, "data" to mapOf("support" to false)), reply)
    }

    @Test
    fun getAndroidIdAnswersTheDevicesId() {
        Settings.Secure.putString(host.activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        assertEquals("a1b2c3", host.call("getAndroidId"))
    }

    @Test
    fun plainMethodsAnswerAsTheDeviceIs() {
        assertEquals("15", host.call("getPlatformVersion"))
        assertEquals(false, host.call("isHarmonyOS"))
        assertEquals("not implemented", host.call("getAdvertisingId"))
    }

    @Test
    fun getIdentifierAnswersTheSameIdTwice() {
        val id = host.call("getIdentifier") as String
        assertEquals(36, id.length)
        assertEquals(id, host.call("getIdentifier"))
    }

    @Test
    fun verifyAdIdIsTrueOnlyForTheHeldIdAndFlag() {
        val id = host.call("getIdentifier")
        assertEquals(true, host.call("verifyAdId", mapOf("adId" to id, "isLimitAdTracking" to false)))
        assertEquals(false, host.call("verifyAdId", mapOf("adId" to "other", "isLimitAdTracking" to false)))
        assertEquals(false, host.call("verifyAdId", mapOf("adId" to id, "isLimitAdTracking" to true)))
    }

    @Test
    fun detachedActivityAnswersNoActivityUntilReattached() {
        host.plugin.onDetachedFromActivityForConfigChanges()
        assertEquals("error -1: no act found", host.call("getIdentifier"))
        assertEquals(mapOf("success" to false, "data" to mapOf<String, Any>()), host.call("getIds", mapOf("oaid" to true, "vaid" to false, "aaid" to false)))
        host.plugin.onReattachedToActivityForConfigChanges(ActivityPluginBinding(host.activity))
        assertEquals(36, (host.call("getIdentifier") as String).length)
    }
}
