// Replacement for the freight-platform location SDK: the answer to send.
package com.hdgq.locationlib.listener

import com.hdgq.locationlib.entity.ShippingNoteInfo

interface OnSendResultListener {
    fun onSuccess(res: MutableList<ShippingNoteInfo>?)

    fun onFailure(code: String?, message: String?, items: MutableList<ShippingNoteInfo>?)
}
