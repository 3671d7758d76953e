package com.dradeto.location_report

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.hdgq.locationlib.listener.OnGetLocationResultListener

/** AMap's location client, shared by the plugin's initLocation and getLocation. */
object LocationUtils {
    private var client: AMapLocationClient? = null

    /**
     * Creates the client once the user has agreed to AMap's privacy terms; every position that the
     * client gives also reaches [listener].
     */
    fun init(context: Context, listener: AMapLocationListener) {
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
        client?.onDestroy()
        client = AMapLocationClient(context).apply { setLocationListener(listener) }
    }

    /** Asks for one fix, the satellites' first when [gpsFirst]; any outcome goes to [listener]. */
    fun getLocation(gpsFirst: Boolean, listener: OnGetLocationResultListener) {
        val client = client ?: return listener.onFailure("", "initLocation has not been called")
        client.setLocationOption(AMapLocationClientOption().apply {
            isOnceLocation = true
            isGpsFirst = gpsFirst
        })
        client.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                client.unRegisterLocationListener(this)
                listener.onGetLocationSuccess(location)
            }
        })
        client.startLocation()
    }
}
