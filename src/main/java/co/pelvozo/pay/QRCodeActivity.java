/*
 * Runs a camera preview on a full-screen SurfaceView and tries to decode every preview frame until
 * one yields a code. The camera opens only once the surface exists and camera permission is
 * granted, either at once in surfaceCreated or later from the permission answer. It is released
 * when the surface goes away and again in onDestroy. The first decoded text becomes an Event that
 * is posted before the activity finishes.
 */
package co.pelvozo.pay;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import co.pelvozo.pay.event.Event;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Scans a code from the camera's preview frames and hands its text to the screen that opened the
 * scanner, by the int extra "action_type": 0 posts Event 1001 (a customer's payment code), 2 posts
 * 1012 (a coupon), 1 and 3 post 1002 for a sign-in code (a path) or 1013 for an order id.
 */
public class QRCodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader serves every frame. decodeWithState reuses the readers set up on its first call
     * instead of building them again for each frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private int actionType;
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Set by the first decoded frame, because frames keep arriving until the camera is released
     * and must not be posted twice.
     */
    private boolean scanned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra means 0, the payment-code mode.
        actionType = getIntent().getIntExtra("action_type", 0);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        // The camera waits for surfaceCreated because setPreviewDisplay needs a live holder.
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept for startCamera, which may run later from onRequestPermissionsResult.
        this.holder = holder;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            // Request code 1. The answer comes back to onRequestPermissionsResult below, which
            // looks only at the first grant result.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
        this.holder = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The holder check covers a surface destroyed while the permission dialog was up. A
        // denial, or an empty result from an interrupted request, closes the scanner.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && holder != null) {
            startCamera();
        } else {
            finish();
        }
    }

    private void startCamera() {
        try {
            camera = Camera.open();
            // Only the on-screen preview is rotated; the bytes passed to onPreviewFrame keep the
            // sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            releaseCamera();
            finish();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopPreview so that no frame reaches onPreviewFrame
            // during teardown.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling turns the second call into a no-op, since both surfaceDestroyed and
            // onDestroy call this method.
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (scanned) {
            return;
        }
        // The frame is read at the camera's current preview size. The luminance source uses only
        // the first width*height bytes of the default NV21 data, for example 307200 bytes at
        // 640x480.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame from offset 0,0, and the image is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            onScanned(result.getText());
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        } finally {
            // Runs after every attempt, found or not, so the next frame starts from a fresh reader
            // state.
            reader.reset();
        }
    }

    private void onScanned(String text) {
        scanned = true;
        int code;
        if (actionType == 0) {
            code = 1001;
        } else if (actionType == 2) {
            code = 1012;
        } else {
            // For actionType 1, 3 or any other value, the text decides. "a/b" contains a slash and
            // is posted as a sign-in path (1002); "12345" is posted as an order id (1013).
            code = text.contains("/") ? 1002 : 1013;
        }
        Event event = new Event(code);
        event.message = text;
        // Posted before finish, so subscribers get the text while this activity is closing.
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }
}
