/*
 * Calls RealnameViewModel.isValidIdcard18 directly, without the UI. It checks that only eighteen
 * characters with a matching last check character pass, and that both cases of X are taken.
 */
package cn.cynetro.tenyear.account

import android.app.Application
import cn.cynetro.tenyear.AppTest
import cn.cynetro.tenyear.ui.realname.RealnameViewModel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The app's own ID-number check (GB 11643 check character) before anything is sent. */
class IdChecksumTest : AppTest() {

    @Test
    fun takesOnlyEighteenCharactersWithTheRightCheckCharacter() {
        val vm = RealnameViewModel(context as Application)
        assertTrue(vm.isValidIdcard18("110105199003071001"))
        assertTrue(vm.isValidIdcard18("11010519900307101X"))
        assertTrue(vm.isValidIdcard18("11010519900307101x"))
        // The same seventeen-character body as the first case but a different check digit is
        // refused.
        assertFalse(vm.isValidIdcard18("110105199003071002"))
        assertFalse(vm.isValidIdcard18("110105199003071011"))
        // Seventeen and nineteen characters fail on length alone.
        assertFalse(vm.isValidIdcard18("11010519900307100"))
        assertFalse(vm.isValidIdcard18("1101051990030710011"))
        // A letter inside the body is refused even at the right length.
        assertFalse(vm.isValidIdcard18("1101051990X3071001"))
    }
}
