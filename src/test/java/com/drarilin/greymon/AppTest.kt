/*
 * Checks that the launcher intent starts MainActivity with a handler on the "location_report"
 * channel, and that recreating or destroying the activity leaves no handler on the engine it
 * drops.
 */
package com.drarilin.greymon

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun launcherStartsTheAppWithThePluginOnTheChannel() {
        val app = DartSide.launch()
        assertEquals(MainActivity::class.java, app.get().javaClass)
        assertEquals("notImplemented", DartSide.call(DartSide.messenger(app), "unknown"))
    }

    @Test
    fun leavingDetachesThePluginWithoutACrash() {
        val app = DartSide.launch()
        val first = DartSide.messenger(app)
        app.recreate()
        // A null reply means the old engine's channel lost its handler, since the stub messenger
        // answers nothing when no handler takes a call.
        assertNull(DartSide.call(first, "unknown"))
        val second = DartSide.messenger(app)
        assertEquals("notImplemented", DartSide.call(second, "unknown"))
        app.pause().stop().destroy()
        assertNull(DartSide.call(second, "unknown"))
    }
}
