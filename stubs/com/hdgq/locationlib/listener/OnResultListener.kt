// Replacement for the freight-platform location SDK: the answer to auth, start, pause, restart and stop.
package com.hdgq.locationlib.listener

import com.hdgq.locationlib.entity.ShippingNoteInfo

interface OnResultListener {
    fun onSuccess(res: MutableList<ShippingNoteInfo>?)

    fun onFailure(code: String?, message: String?)
}
