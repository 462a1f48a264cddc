// Stand-in for the phone's camera in Robolectric tests (a test double, not app code): there is no camera here.
// A Robolectric shadow of CameraX's ImageCapture; with it, takePicture(file options, executor, callback) writes a
// still face-like JPEG (480×640) to the requested file and hands it to the app's callback (FaceCaptureCallback) on
// the app's executor, as CameraX does after a shot. Wiring: a test class adds
//   @Config(shadows = [FaceCameraStandIn::class], instrumentedPackages = ["androidx.camera.core"])
// and @GraphicsMode(NATIVE) (so that the JPEG is a real image). Built with the tests (pom.xml, backend-stand-in).
package stub.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ImageCapture.class, isInAndroidSdk = false)
public class FaceCameraStandIn {

    @Implementation
    protected void takePicture(ImageCapture.OutputFileOptions options, Executor executor,
                               ImageCapture.OnImageSavedCallback callback) {
        File file = options.getFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            still().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            executor.execute(() -> callback.onError(
                    new ImageCaptureException(ImageCapture.ERROR_FILE_IO, "cannot write " + file, e)));
            return;
        }
        executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(file))));
    }

    /** A plain drawn face: a light oval with eyes and a mouth on a darker background. */
    static Bitmap still() {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(80, 90, 100));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(224, 176, 144));
        canvas.drawOval(100, 120, 380, 520, paint);
        paint.setColor(Color.rgb(40, 30, 30));
        canvas.drawCircle(190, 280, 18, paint);
        canvas.drawCircle(290, 280, 18, paint);
        canvas.drawRect(200, 420, 280, 436, paint);
        return bitmap;
    }
}
