// Replacement for the freight-platform location SDK: the answer to a request for one position.
package com.hdgq.locationlib.listener

import com.amap.api.location.AMapLocation

interface OnGetLocationResultListener {
    fun onFailure(code: String?, message: String?)

    fun onGetLocationSuccess(aMapLocation: AMapLocation?)
}
