// Replacement for the freight-platform location SDK: keeps the platform's side in memory, touches
// no network, and answers through the listener that each call is given. Its sign-in checks no key.
package com.hdgq.locationlib

import android.app.Application
import android.content.Context
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.LocationListener
import com.hdgq.locationlib.listener.OnResultListener
import com.hdgq.locationlib.listener.OnSendResultListener

object LocationOpenApi {
    private enum class State(val text: String) { RUNNING("running"), PAUSED("paused") }

    private class Shipment(val note: ShippingNoteInfo, val state: State)

    private var application: Application? = null
    private var signedIn = false
    private val shipments = linkedMapOf<String, Shipment>()

    /** Starts the SDK for this run of the app, which then has to sign in. */
    @JvmStatic
    fun init(application: Application) {
        this.application = application
        signedIn = false
    }

    @JvmStatic
    fun auth(
        context: Context,
        appId: String,
        appSecurity: String,
        enterpriseSenderCode: String,
        environment: String,
        listener: OnResultListener
    ) {
        if (application == null) return listener.onFailure("INIT", "init has not been called")
        val empty = listOf(
            "appId" to appId,
            "appSecurity" to appSecurity,
            "enterpriseSenderCode" to enterpriseSenderCode,
            "environment" to environment
        ).firstOrNull { it.second.isEmpty() }
        if (empty != null) return listener.onFailure("PARAM", "${empty.first} is empty")
        signedIn = true
        listener.onSuccess(shipments.values.map { it.note }.toMutableList())
    }

    @JvmStatic
    fun start(
        context: Context, vehicleNumber: String, driverName: String, remark: String,
        shippingNoteInfos: Array<ShippingNoteInfo>, listener: OnResultListener
    ) = change(shippingNoteInfos, listener, "start", setOf(null), State.RUNNING)

    @JvmStatic
    fun pause(
        context: Context, vehicleNumber: String, driverName: String, remark: String,
        shippingNoteInfos: Array<ShippingNoteInfo>, listener: OnResultListener
    ) = change(shippingNoteInfos, listener, "pause", setOf(State.RUNNING), State.PAUSED)

    @JvmStatic
    fun restart(
        context: Context, vehicleNumber: String, driverName: String, remark: String,
        shippingNoteInfos: Array<ShippingNoteInfo>, listener: OnResultListener
    ) = change(shippingNoteInfos, listener, "restart", setOf(State.PAUSED), State.RUNNING)

    @JvmStatic
    fun stop(
        context: Context, vehicleNumber: String, driverName: String, remark: String,
        shippingNoteInfos: Array<ShippingNoteInfo>, listener: OnResultListener
    ) = change(shippingNoteInfos, listener, "stop", setOf(State.RUNNING, State.PAUSED), null)

    /** Reports the last position that reached LocationListener for running notes. */
    @JvmStatic
    fun send(
        context: Context, vehicleNumber: String, driverName: String, remark: String,
        shippingNoteInfos: Array<ShippingNoteInfo>, listener: OnSendResultListener
    ) {
        val refused = refusal(shippingNoteInfos, "send", setOf(State.RUNNING))
            ?: ("LOCATION" to "no position yet").takeIf { LocationListener.getInstance().lastLocation == null }
        if (refused != null) {
            return listener.onFailure(refused.first, refused.second, shippingNoteInfos.toMutableList())
        }
        listener.onSuccess(shippingNoteInfos.map { shipments.getValue(key(it)).note }.toMutableList())
    }

    /** Moves every note from one of the states in [from] (null: unknown) to [to] (null: forgotten). */
    private fun change(
        notes: Array<ShippingNoteInfo>, listener: OnResultListener, action: String,
        from: Set<State?>, to: State?
    ) {
        val refused = refusal(notes, action, from)
        if (refused != null) return listener.onFailure(refused.first, refused.second)
        val changed = notes.map { note ->
            val kept = shipments[key(note)]?.note ?: note
            if (to == null) shipments.remove(key(note)) else shipments[key(note)] = Shipment(kept, to)
            kept
        }
        listener.onSuccess(changed.toMutableList())
    }

    /** Why the notes can't take [action], as a code and a message; null when they all can. */
    private fun refusal(
        notes: Array<ShippingNoteInfo>, action: String, from: Set<State?>
    ): Pair<String, String>? {
        if (application == null) return "INIT" to "init has not been called"
        if (!signedIn) return "AUTH" to "not signed in: call auth first"
        if (notes.isEmpty()) return "PARAM" to "no shipping notes"
        notes.firstOrNull { it.shippingNoteNumber.isNullOrEmpty() || it.serialNumber.isNullOrEmpty() }
            ?.let { return "PARAM" to "a shipping note lacks shippingNoteNumber or serialNumber" }
        val stuck = notes.firstOrNull { shipments[key(it)]?.state !in from } ?: return null
        val state = shipments[key(stuck)]?.state?.text ?: "not started"
        return "STATE" to "cannot $action shipping note ${key(stuck)}: it is $state"
    }

    private fun key(note: ShippingNoteInfo) = "${note.shippingNoteNumber}/${note.serialNumber}"
}
