/*
 * Drives auth, start, pause, restart and stop over the channel against the in-memory SDK stub.
 * Success replies are checked for code 200 and the note numbers acted on, refusals for a code
 * naming the failed check.
 */
package com.drarilin.greymon

import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShipmentTest {
    private lateinit var app: BinaryMessenger

    @Before
    fun launch() {
        // A new launch before each test reruns the SDK's init, which signs out but keeps notes
        // from earlier tests, so every test uses note numbers of its own.
        app = DartSide.messenger(DartSide.launch())
    }

    @Test
    fun authAnswersTheShippingNotesInProgress() {
        // The first auth may already list notes left by other tests in the same object, so only
        // its code is checked.
        assertEquals(200, app.reply("auth", AUTH)["code"])
        app.reply("start", shipment("AUTH-1"))
        val reply = app.reply("auth", AUTH)
        assertEquals(200, reply["code"])
        // Membership rather than equality, for the same reason.
        assertTrue("AUTH-1" in noteNumbers(reply))
    }

    @Test
    fun startRunsTheNotes() {
        app.reply("auth", AUTH)
        val reply = app.reply("start", shipment("START-1", "START-2"))
        assertEquals(200, reply["code"])
        assertEquals(listOf("START-1", "START-2"), noteNumbers(reply))
    }

    @Test
    fun pausePausesRunningNotes() {
        app.reply("auth", AUTH)
        app.reply("start", shipment("PAUSE-1", "PAUSE-2"))
        val reply = app.reply("pause", shipment("PAUSE-1", "PAUSE-2"))
        assertEquals(200, reply["code"])
        assertEquals(listOf("PAUSE-1", "PAUSE-2"), noteNumbers(reply))
    }

    @Test
    fun restartRunsPausedNotesAgain() {
        app.reply("auth", AUTH)
        app.reply("start", shipment("RESTART-1", "RESTART-2"))
        app.reply("pause", shipment("RESTART-1", "RESTART-2"))
        val reply = app.reply("restart", shipment("RESTART-1", "RESTART-2"))
        assertEquals(200, reply["code"])
        assertEquals(listOf("RESTART-1", "RESTART-2"), noteNumbers(reply))
    }

    @Test
    fun stopEndsAndForgetsTheNotes() {
        app.reply("auth", AUTH)
        app.reply("start", shipment("STOP-1", "STOP-2"))
        val reply = app.reply("stop", shipment("STOP-1", "STOP-2"))
        assertEquals(200, reply["code"])
        assertEquals(listOf("STOP-1", "STOP-2"), noteNumbers(reply))
        // stop removes the notes from the stub's map, so a fresh auth no longer lists them.
        assertTrue(noteNumbers(app.reply("auth", AUTH)).none { it == "STOP-1" || it == "STOP-2" })
    }

    @Test
    fun refusalsNameWhatIsWrongAndChangeNothing() {
        // The message has to name appSecurity, the SDK's parameter, not the channel's
        // appSecurityAndroid key.
        val missingKey = app.reply("auth", AUTH - "appSecurityAndroid")
        assertEquals("PARAM", missingKey["code"])
        assertTrue(missingKey.getString("message").contains("appSecurity"))
        // Launch reset the sign-in and the failed auth did not set it, so start is refused with
        // "AUTH".
        assertEquals("AUTH", app.reply("start", shipment("ERR-1"))["code"])

        app.reply("auth", AUTH)
        assertEquals(200, app.reply("start", shipment("ERR-1"))["code"])
        // ERR-1 is running now, and start accepts only notes the stub does not know.
        assertEquals("STATE", app.reply("start", shipment("ERR-1"))["code"])
        // restart accepts only paused notes.
        assertEquals("STATE", app.reply("restart", shipment("ERR-1"))["code"])
        // ERR-1 could pause but ERR-2 was never started; the message names the first note that
        // cannot move, and all checks run before any state changes.
        val notStarted = app.reply("pause", shipment("ERR-1", "ERR-2"))
        assertEquals("STATE", notStarted["code"])
        assertTrue(notStarted.getString("message").contains("ERR-2"))
        // ERR-1 is still running, showing the refused pause left it untouched.
        assertEquals(200, app.reply("pause", shipment("ERR-1"))["code"])
    }
}
