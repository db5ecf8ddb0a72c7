package com.cyvofen.plugin.ads

import android.provider.Settings
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: does the host's part under Robolectric and sends each call of -Dcalls over the "ads"
 * channel, e.g. -Dcalls='getIds {"oaid":true,"vaid":true,"aaid":false}; getAndroidId', printing each
 * reply. -DandroidId sets the device's ANDROID_ID. Left out of the test run; see README.
 */
@RunWith(RobolectricTestRunner::class)
class AdsExample {
    @Test
    fun run() {
        val host = Host()
        System.getProperty("androidId")?.let { Settings.Secure.putString(host.activity.contentResolver, Settings.Secure.ANDROID_ID, it) }
        for (line in System.getProperty("calls", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val method = line.substringBefore(' ')
            val json = line.substringAfter(' ', "").trim()
            val arguments = if (json.isEmpty()) null else JSONObject(json).let { o -> o.keys().asSequence().associateWith { o.get(it) } }
            println("$line -> ${host.call(method, arguments)}")
        }
    }
}
