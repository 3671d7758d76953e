/*
 * Each test launches a fresh app and checks the answers given before any position exists:
 * getLocation with code 500, and send refused with "LOCATION".
 */
package com.drarilin.greymon

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Before the app has any position: no test here calls initLocation. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    @Test
    fun getLocationBeforeInitLocationAnswers500() {
        val app = DartSide.messenger(DartSide.launch())
        assertEquals(500, app.reply("getLocation")["code"])
    }

    @Test
    fun sendBeforeAnyPositionFails() {
        val app = DartSide.messenger(DartSide.launch())
        app.reply("auth", AUTH)
        app.reply("start", shipment("FIRST-1"))
        // Auth and start have to succeed first; otherwise send would be refused with "AUTH" or
        // "STATE" instead of "LOCATION".
        assertEquals("LOCATION", app.reply("send", shipment("FIRST-1"))["code"])
    }
}
