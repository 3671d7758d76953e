// Replacement for the freight-platform location SDK: takes the positions that the location client
// gives and keeps the last fix, which send reports.
package com.hdgq.locationlib.listener

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener

class LocationListener private constructor() : AMapLocationListener {
    var lastLocation: AMapLocation? = null
        private set

    override fun onLocationChanged(location: AMapLocation?) {
        if (location?.errorCode == AMapLocation.LOCATION_SUCCESS) lastLocation = location
    }

    companion object {
        private val instance = LocationListener()

        @JvmStatic
        fun getInstance() = instance
    }
}
