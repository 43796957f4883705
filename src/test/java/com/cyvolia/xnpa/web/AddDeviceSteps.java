package com.cyvolia.xnpa.web;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.AppTest;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.web.WebDeviceSelectActivity;
import com.cyvolia.xnpa.activities.web.WebSwipperCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import org.junit.Before;
import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of adding a device: the phone's camera and the permissions the user
 * grants, the way from the app's start to the device classes, and the scanner's part.
 */
public abstract class AddDeviceSteps extends AppTest {

    protected int me;

    @Before
    public void phoneAndUser() {
        // The phone has a back camera (the scanner opens it) and the user allows camera and location.
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Camera 0 faces back, the camera the scanner opens.
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Granted up front, so no permission prompt stops any of the flows.
        shadowOf(host.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // me is the uid every added device must be owned by.
        me = addUser();
    }

    /** From the app's start: logs in, opens "add device" and taps the device class named dcname. */
    protected void chooseClass(String dcname) {
        login(PHONE, PASSWORD);
        host.click(R.id.web_welcome_mine_wifi_group);
        host.waitFor(WebDeviceSelectActivity.class);
        host.waitUntil("device classes", () -> AppHost.findText(dcname) != null);
        host.clickItem(dcname);
    }

    /** The scanner reads a QR code: the capture screen returns it as CaptureManager does. */
    protected void scan(String text) {
        Activity capture = host.waitFor(WebSwipperCodeActivity.class);
        // Only the decoded text and the QR format are given; raw bytes, points and source data are
        // null.
        BarcodeResult read = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        // A null image path: the result carries no saved barcode image.
        capture.setResult(Activity.RESULT_OK, CaptureManager.resultIntent(read, null));
        capture.finish();
        // Lets the screen that opened the scanner handle the result before the test goes on.
        host.settle();
    }
}
