/*
 * As user 8, opens the contact route, checks that the service name and number are shown, and that
 * tapping the dial control starts ACTION_DIAL with a tel: URI.
 */
package cn.cynetro.tenyear.aftersale

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import cn.cynetro.tenyear.ui.navigation.Routes
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AftersaleContactTest : AftersaleAppTest() {
    @Test
    fun contactIsShownAndDialled() {
        loginAs("13800000008")
        open(Routes.AFTERSALE_CONTACT)
        waitForText("TenYear 售后客服")
        waitForText("4008001010")
        compose.onNodeWithContentDescription("拨打").performClick()
        compose.waitForIdle()
        // The application's shadow records the started intent, although no dialer runs under
        // Robolectric.
        val started = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, started.action)
        assertEquals("tel:4008001010", started.dataString)
    }
}
