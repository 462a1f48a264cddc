package cn.cynetro.tenyear.account

import android.Manifest
import android.app.Application
import cn.cynetro.tenyear.data.api.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stub.camera.FaceCameraStandIn

/**
 * Real-name verification: the ID step (the app's checksum, then the stand-in's identity check), the face photo
 * through CameraX's ImageCapture (the stand-in camera hands a still to FaceCaptureCallback), the face check.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [FaceCameraStandIn::class], instrumentedPackages = ["androidx.camera.core"])
class RealnameTest : AccountAppTest() {

    @Test
    fun verifiesTheIdThenTheFace() {
        newUser("13600000601", "实名甲")
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        launchAt("realname")
        waitForText("剩余身份核验次数：3/3")
        fill("真实姓名", "周实名")
        fill("身份证号", "110105199003071011")
        click("下一步")
        toast("请输入正确的18位身份证号")
        // a registered ID under another name: refused by the stand-in, one try used, the limit stays
        fill("身份证号", "33010219880707001X", clear = true)
        click("下一步")
        toast("姓名与身份证号不一致")
        waitForText("剩余身份核验次数：2/3")
        fill("身份证号", "11010519900307101x", clear = true)
        click("下一步")
        waitForText("剩余人脸核验次数：2/2")

        click("拍照")
        waitForText("重拍")
        click("提交认证")
        waitForText("已完成实名认证")
        assertEquals(1, runBlocking { RetrofitClient.api.realnameStatus() }.data?.realnameStatus)
    }
}
