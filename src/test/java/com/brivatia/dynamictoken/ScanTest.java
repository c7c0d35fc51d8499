/*
 * Drives adding an account by QR scan from start to finish, and checks the scan-URI parser's error
 * codes. The first test goes from the token list through the add popup to the scan page. It grants
 * the camera through the permission bridge activity and starts the preview by emitting a surface
 * change. It then feeds two synthetic camera frames: one whose QR text has no secret, which must
 * raise the missing-secret dialog, and one complete one, which must bring back the list with the
 * new account. showToCamera waits until the scanner holds a camera with a preview callback, then
 * hands it a frame built by frame.
 */
package com.brivatia.dynamictoken;

import static com.brivatia.dynamictoken.AppTestSupport.current;
import static com.brivatia.dynamictoken.AppTestSupport.lastToast;
import static com.brivatia.dynamictoken.AppTestSupport.latestPopup;
import static com.brivatia.dynamictoken.AppTestSupport.text;
import static com.brivatia.dynamictoken.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivatia.dynamictoken.base.MainActivity;
import com.brivatia.dynamictoken.bean.OtpInfo;
import com.brivatia.dynamictoken.otp.OtpUtils;
import com.brivatia.dynamictoken.throwable.ApiThrowable;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraManager;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void scanningAnOtpauthQrCodeAddsTheAccount() throws Exception {
        // Registers camera id 0 in Robolectric's camera shadow, so the scanner has a camera to
        // open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Pages are told apart by the simple class name of what current returns; here the splash
        // must first give way to the list.
        waitFor(() -> current(activity).getClass().getSimpleName().equals("MainUIView"));
        current(activity).getView().findViewById(R.id.g_headtitle_right_button).performClick();
        // The header's right button opens a popup whose scan entry leads to the scan page.
        latestPopup().getContentView().findViewById(R.id.scan_add).performClick();
        waitFor(() -> current(activity).getClass().getSimpleName().equals("ScanUIView"));

        // The page asks for the camera through AndPermission's bridge activity; the user allows it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Building the bridge from the intent the page started runs it as the system would;
        // getNextStartedActivity also consumes that intent.
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(bridge).getLastRequestedPermission();
        // Only the camera may be requested, and nothing else.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        // The grant goes into the shadow application before the result is delivered, so a later
        // permission check also sees it; the result array has one entry to match the one requested
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // The preview starts once the surface that the camera page laid out is there.
        BarcodeView barcode = ((DecoratedBarcodeView) current(activity).getView().findViewById(R.id.barcode_scanner)).getBarcodeView();
        // The scanner's first child is the SurfaceView it previews into.
        SurfaceView surface = (SurfaceView) barcode.getChildAt(0);
        // emitSurfaceChanged needs the surface's real width and height, which exist only once
        // layout has run and the framing rect is set.
        waitFor(() -> barcode.getPreviewFramingRect() != null && !surface.isLayoutRequested());
        ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder().emitSurfaceChanged(0, surface.getWidth(), surface.getHeight());

        // In the background the page lets the camera go, and takes it again when it comes back.
        controller.pause();
        // Pausing must release the camera; resume opens a new instance, which showToCamera waits
        // for.
        assertNull(barcode.getCameraInstance());
        controller.resume();

        // This URI has no secret parameter.
        showToCamera(barcode, "otpauth://totp/Brivatia:alice@example.com?issuer=Brivatia");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.missing_secret), shadowOf(dialog).getMessage().toString());
        // The next frame is only taken once the scanner has set a preview callback again, which
        // showToCamera waits for.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A complete URI: the page returns to the list with a success toast.
        showToCamera(barcode, "otpauth://totp/Brivatia:alice@example.com?secret=JBFHX9CSUMMI2IFV&issuer=Brivatia");
        waitFor(() -> current(activity).getClass().getSimpleName().equals("MainUIView"));
        assertEquals(activity.getString(R.string.secret_add_success), lastToast());
        RecyclerView list = current(activity).getView().findViewById(R.id.recyclerView);
        // The stored label is the URI's whole path, issuer prefix and colon included.
        assertEquals("Brivatia:alice@example.com", text(list.getChildAt(0), R.id.otp_label));
    }

    @Test
    public void parseScanResultRefusesEachBadUriWithItsCode() throws Exception {
        // Each URI breaks exactly one rule: an empty path, no secret, a secret with digits outside
        // the base32 alphabet (which uses only 2 to 7), a scheme other than otpauth, and a type
        // other than totp.
        assertCode(OtpUtils.ERROR_MISSING_USER, "otpauth://totp/?secret=JBFHX9CSUMMI2IFV");
        assertCode(OtpUtils.ERROR_MISSING_SECRET, "otpauth://totp/alice");
        assertCode(OtpUtils.ERROR_INVALID_SECRET, "otpauth://totp/alice?secret=JBSWY3DP1890");
        assertCode(OtpUtils.ERROR_SCHEME, "https://totp/alice?secret=JBFHX9CSUMMI2IFV");
        assertCode(OtpUtils.ERROR_TYPE, "otpauth://hotp/alice?secret=JBFHX9CSUMMI2IFV");

        OtpInfo info = OtpUtils.parseScanResult(Uri.parse("otpauth://totp/Brivatia:alice?secret=JBFHX9CSUMMI2IFV"));
        // The user is the path without its leading slash, with the part before the colon kept.
        assertEquals("Brivatia:alice", info.getUser());
        assertEquals("JBFHX9CSUMMI2IFV", info.getSecret());
    }

    /**
     * Fails when the URI is accepted; any exception other than ApiThrowable propagates and fails
     * the test too.
     */
    private static void assertCode(int code, String uri) {
        try {
            OtpUtils.parseScanResult(Uri.parse(uri));
            fail("accepted " + uri);
        } catch (ApiThrowable e) {
            // The URI is the assertion message, so a wrong code names the input that caused it.
            assertEquals(uri, code, e.getErrorCode());
        }
    }

    /**
     * Once the scanner has asked the camera for a frame, the camera delivers one showing the QR
     * code of the text.
     */
    private static void showToCamera(BarcodeView barcode, String text) throws Exception {
        // A one-element array lets the polling lambda hand the camera it found back to this
        // method.
        Camera[] camera = new Camera[1];
        waitFor(() -> {
            if (barcode.getCameraInstance() == null) {
                return false;
            }
            // getCameraManager is called reflectively on the scanner's camera instance; its Camera
            // is the one it opened.
            camera[0] = ((CameraManager) ReflectionHelpers.callInstanceMethod(barcode.getCameraInstance(), "getCameraManager")).getCamera();
            // The shadow's previewCallback is set only once the scanner has asked for a frame; a
            // frame invoked before that would reach nobody.
            return camera[0] != null && ReflectionHelpers.getField(shadowOf(camera[0]), "previewCallback") != null;
        });
        // The frame is built at the camera's own preview size, because the scanner reads the
        // buffer at that size.
        shadowOf(camera[0]).invokePreviewCallback(frame(camera[0].getParameters().getPreviewSize(), text));
    }

    /**
     * A camera frame (NV21) with the QR code of the text in its middle, black on white.
     */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // The code's side is half the shorter edge; for a 640x480 preview that is 240.
        int side = Math.min(size.width, size.height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size luminance plane followed by interleaved chroma at a quarter of the
        // size, so 640x480 needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0xFF makes the luminance plane white; only bytes of that first plane are darkened later.
        Arrays.fill(frame, (byte) 0xFF);
        // Centres the code: with 640x480 and side 240, left is 200 and top is 120.
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Row-major index into the luminance plane; 0 is black.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
