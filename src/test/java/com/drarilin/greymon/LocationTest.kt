/*
 * Runs initLocation and then getLocation while the simulated GPS reports 39.9, 116.4, and checks
 * that the reply carries that fix and that send then succeeds for running notes.
 */
package com.drarilin.greymon

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    /**
     * Accuracy is fixed at 5; DartSide.call stamps this fix with the current times before each
     * simulated report.
     */
    private val fix = DartSide.gpsFix(39.9, 116.4)

    @Test
    fun getLocationAnswersTheGpsFix() {
        val app = DartSide.messenger(DartSide.launch())
        // initLocation succeeds with null, which call renders as the text "null".
        assertEquals("null", DartSide.call(app, "initLocation"))
        val reply = app.reply("getLocation", fix = fix)
        assertEquals(200, reply["code"])
        assertEquals(0, reply["errorCode"])
        assertEquals(39.9, reply.getDouble("lat"), 0.01)
        assertEquals(116.4, reply.getDouble("lon"), 0.01)
    }

    @Test
    fun sendReportsTheRunningNotes() {
        val app = DartSide.messenger(DartSide.launch())
        app.reply("auth", AUTH)
        app.reply("start", shipment("SEND-1", "SEND-2"))
        DartSide.call(app, "initLocation")
        // A position has to arrive before send, which otherwise refuses with "LOCATION", as
        // FirstRunTest checks.
        app.reply("getLocation", fix = fix)
        val reply = app.reply("send", shipment("SEND-1", "SEND-2"))
        assertEquals(200, reply["code"])
        assertEquals(listOf("SEND-1", "SEND-2"), noteNumbers(reply))
    }
}
