// Stand-in for the phone's camera under Robolectric (registered as a shadow of android.hardware.Camera).
// Robolectric's ShadowCamera hands the JPEG callback an empty array; this one hands it a real small JPEG,
// a 320x240 landscape frame (grey with a darker square) made with Bitmap.compress, as a camera delivers
// a still. Shutter and raw callbacks behave as in ShadowCamera. As on a phone, the camera service refuses
// to open a camera while the device policy disables the cameras (DevicePolicyManager.setCameraDisabled).
package stubdevice;

import android.app.admin.DevicePolicyManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowFrontCamera extends ShadowCamera {

    @RealObject
    private Camera realCamera;

    @Implementation
    protected static Camera open(int cameraId) {
        DevicePolicyManager policy = RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class);
        if (policy.getCameraDisabled(null)) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        super.takePicture(shutter, raw, null);
        if (jpeg != null) {
            jpeg.onPictureTaken(still(), realCamera);
        }
    }

    private static byte[] still() {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(110, 70, 210, 170, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
