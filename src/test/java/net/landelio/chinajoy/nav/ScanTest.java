/*
 * Checks that the scan tab decodes QR codes from camera preview frames under Robolectric's
 * ShadowCamera. Frames are built from ZXing's QRCodeWriter and pushed through the preview callback
 * of the camera held by ScanFragment. The test then reads the result text or the started intent.
 * Leaving the tab releases the camera and returning opens a new one, so camera() is looked up
 * again after each return.
 */
package net.landelio.chinajoy.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.landelio.chinajoy.AppTest;
import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.nav.ScanFragment;
import net.landelio.chinajoy.ui.nav.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The scan tab reads QR codes from the camera's preview frames. */
public class ScanTest extends AppTest {

    /** The camera the scan tab has open, as the device's stand-in. */
    private static ShadowCamera camera(Activity nav) {
        // Takes the first ScanFragment among the activity's fragments; get() throws if the scan
        // tab was never shown.
        Object scan = ((FragmentActivity) nav).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ScanFragment).findFirst().get();
        // Reads the fragment's private field named camera by reflection, so the helper depends on
        // that field's name.
        return shadowOf((Camera) ReflectionHelpers.getField(scan, "camera"));
    }

    /** An NV21 preview frame of the default 640 × 480 size: the code's dark modules black, the rest white. */
    private static byte[] frame(String text) throws Exception {
        // Encoding at 640 by 480 lets each matrix point map to one pixel of the frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        // NV21 holds a full-size luminance plane followed by interleaved chroma at half that size:
        // 640 × 480 × 3 / 2 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Only the luminance plane is written and the chroma bytes stay 0. Dark modules
                // become 0 and light ones 255, stored in the byte as -1.
                frame[y * 640 + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void aFrameWithACodeOpensItsLinkOrShowsItsText() throws Exception {
        Activity nav = startApp();
        tab(nav, 2);
        // With no camera registered yet, the tab shows the no-camera text.
        assertEquals(nav.getString(R.string.ui_scan_no_camera), text(nav, R.id.ui_scan_result));
        // Registers camera 0. Leaving the tab and coming back makes it open the camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        tab(nav, 0);
        tab(nav, 2);
        ShadowCamera camera = camera(nav);
        assertTrue(camera.isPreviewing());
        camera.invokePreviewCallback(frame("TICKET-0001"));
        assertEquals("TICKET-0001", text(nav, R.id.ui_scan_result));
        // A frame of zero bytes holds no code, and the previous result stays on screen.
        camera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertEquals("TICKET-0001", text(nav, R.id.ui_scan_result));
        // Plain text is only shown and starts nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
        tab(nav, 0);
        assertTrue(camera.isReleased());
        tab(nav, 2);
        // A decoded url opens the web view with that url.
        camera(nav).invokePreviewCallback(frame(server.base + "/pages/guide.html"));
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.base + "/pages/guide.html", page.getStringExtra("url"));
        // without the permission the page says so
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        tab(nav, 0);
        tab(nav, 2);
        assertEquals(nav.getString(R.string.ui_scan_no_camera), text(nav, R.id.ui_scan_result));
    }
}
