// Stand-in for the HMS ads identifier SDK, an ad service that is not served: only what the plugin calls.
// Its id is made once and kept in the app's SharedPreferences, and limit-tracking is off.
package com.huawei.hms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    class Info(val id: String, val isLimitAdTrackingEnabled: Boolean)

    fun getAdvertisingIdInfo(context: Context): Info {
        val prefs = context.getSharedPreferences("hms_ads_id", Context.MODE_PRIVATE)
        val id = prefs.getString("id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("id", it).apply() }
        return Info(id, false)
    }

    fun verifyAdId(context: Context, adId: String, isLimitAdTracking: Boolean): Boolean {
        val info = getAdvertisingIdInfo(context)
        return adId == info.id && isLimitAdTracking == info.isLimitAdTrackingEnabled
    }
}
