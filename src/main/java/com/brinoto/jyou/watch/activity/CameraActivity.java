/*
 * Runs a back-camera preview on a SurfaceView, takes JPEG shots from the on-screen button or from
 * a broadcast, and opens the gallery from the album button. setupCameraParameters picks the
 * largest picture size and the preview size whose shape best matches the view, then starts the
 * preview. A touch goes through focusOnTouch, which narrows focus and metering to the touched
 * spot. takePicture hands the shot to CameraShutterCallback and CameraPictureCallback, and
 * canCapture limits it to one shot at a time. The receiver lives only between onResume and
 * onPause, and onPause finishes the screen so that onDestroy releases the camera.
 */
package com.brinoto.jyou.watch.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.aceband.jyou.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Portrait full-screen camera, opened from the settings tab or by the watch's photo button. While
 * it is in front, OURINFO cameraActive is false, so a further press of the watch button reaches
 * this screen as ACTION_TACKPICTURE and takes a picture.
 */
public class CameraActivity extends Activity implements Camera.AutoFocusCallback, OnClickListener {

    /**
     * Every camera method here returns at once while this is null; onDestroy releases the camera
     * and sets this back to null.
     */
    Camera camera;
    SurfaceView preview;
    String filePath;
    Bitmap lastBitmap;
    /**
     * Starts false, so takePicture does nothing until something sets it to true.
     */
    boolean canCapture;
    /**
     * Read only by onAutoFocus; it starts false, so the indicator stays hidden until it is set.
     */
    boolean showFocusIndicator;
    ImageView albumButton;
    ImageView autoFocusIndicator;
    private ImageView takePictureButton;
    private BroadcastReceiver pictureReceiver = new CameraShotReceiver(this);

    private void setCameraActive(boolean active) {
        // commit writes synchronously, so the flag is stored before the lifecycle method goes on.
        getSharedPreferences("OURINFO", Context.MODE_PRIVATE).edit().putBoolean("cameraActive", active).commit();
    }

    /**
     * Among the sizes, picks the one whose width/height ratio is nearest the given one, the larger
     * on a tie.
     */
    private Size nearestRatioSize(List sizes, double ratio) {
        // Example: a 720x1280 portrait view asks for ratio 1.78; between 1920x1080 (1.78) and
        // 640x480 (1.33), 1920x1080 wins with a difference of 0. An empty list returns null, which
        // the caller skips.
        Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Iterator iterator = sizes.iterator(); iterator.hasNext();) {
            Size size = (Size) iterator.next();
            double diff = Math.abs((double) size.width / size.height - ratio);
            if (diff < bestDiff || (diff == bestDiff && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private Size largestSize(List sizes) {
        Size best = null;
        for (Iterator iterator = sizes.iterator(); iterator.hasNext();) {
            Size size = (Size) iterator.next();
            // Compares pixel counts, so 4000x3000 (12,000,000) beats 4608x2592 (11,943,936) even
            // though the second one is wider.
            if (best == null || size.width * size.height > best.width * best.height) {
                best = size;
            }
        }
        return best;
    }

    /**
     * Maps a point of the preview onto the driver's -1000..1000 space and returns the square of the
     * given side around it, kept inside that space.
     */
    private Rect touchArea(float x, float y, int side) {
        // Example on a 720-pixel-wide view: x 360 gives centerX 0, and with side 300 the square
        // runs from -150 to 150. x 0 gives -1000, so left would be -1150 and is clamped to -1000,
        // giving -1000 to -700. x 720 gives 1000, and left is held at 700.
        int centerX = (int) (x / preview.getWidth() * 2000 - 1000);
        int centerY = (int) (y / preview.getHeight() * 2000 - 1000);
        int left = Math.max(-1000, Math.min(1000 - side, centerX - side / 2));
        int top = Math.max(-1000, Math.min(1000 - side, centerY - side / 2));
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * Needs the preview view already measured, because the wanted ratio is read from its size. All
     * changes go into one Parameters object and are applied by a single setParameters before
     * startPreview. Any exception is printed and skips the remaining steps, including
     * startPreview.
     */
    final void setupCameraParameters() {
        if (camera == null) {
            return;
        }
        try {
            Parameters parameters = camera.getParameters();
            List focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            Size pictureSize = largestSize(parameters.getSupportedPictureSizes());
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
            // Camera sizes are landscape while the screen is locked to portrait.
            double ratio = (double) preview.getHeight() / preview.getWidth();
            // Height over width is intentional: a 720x1280 view asks for 1.78, which matches a
            // landscape 1920x1080 size.
            Size previewSize = nearestRatioSize(parameters.getSupportedPreviewSizes(), ratio);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            parameters.setPictureFormat(PixelFormat.JPEG);
            parameters.setJpegQuality(100);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
            // Both use the back camera's mounting angle: setRotation tells the driver how to turn
            // the saved JPEG, and setDisplayOrientation turns the on-screen preview, so both come
            // out upright in portrait.
            parameters.setRotation(info.orientation);
            camera.setDisplayOrientation(info.orientation);
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches from continuous-picture to auto focus, aims focus at a 300-wide square and metering
     * at a 450-wide square around the touch, both at weight 1000, then starts one autofocus run
     * whose result arrives in onAutoFocus. A driver that takes no areas still gets the autofocus
     * run.
     */
    final void focusOnTouch(float x, float y) {
        if (camera == null) {
            return;
        }
        try {
            Parameters parameters = camera.getParameters();
            List focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
            }
            if (parameters.getMaxNumFocusAreas() > 0) {
                List focusAreas = new ArrayList();
                focusAreas.add(new Camera.Area(touchArea(x, y, 300), 1000));
                parameters.setFocusAreas(focusAreas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                List meteringAreas = new ArrayList();
                meteringAreas.add(new Camera.Area(touchArea(x, y, 450), 1000));
                parameters.setMeteringAreas(meteringAreas);
            }
            camera.setParameters(parameters);
            camera.autoFocus(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final File getSaveDirectory() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // CameraPictureCallback creates only the last level.
        dcim.mkdirs();
        return new File(dcim, "JYOU_DCIM");
    }

    /**
     * One shot at a time: canCapture comes back in CameraPictureCallback once the picture is saved.
     */
    final void takePicture() {
        // Clearing the flag first means a second tap or watch broadcast is ignored until the
        // picture callback sets it again.
        if (canCapture && camera != null) {
            canCapture = false;
            autoFocusIndicator.setVisibility(View.GONE);
            camera.takePicture(new CameraShutterCallback(this), null, new CameraPictureCallback(this));
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The indicator appears after every run, whatever the value of success.
        if (showFocusIndicator) {
            autoFocusIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.camera_take_picture:
            takePicture();
            break;
        case R.id.camera_album:
            startActivity(new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera_activity);
        preview = (SurfaceView) findViewById(R.id.camera_preview);
        takePictureButton = (ImageView) findViewById(R.id.camera_take_picture);
        albumButton = (ImageView) findViewById(R.id.camera_album);
        autoFocusIndicator = (ImageView) findViewById(R.id.camera_focus_indicator);
        takePictureButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        // Checked after the buttons are wired but before the surface callback is added, so a
        // device without a camera never starts any surface or camera work.
        if (!getPackageManager().hasSystemFeature("android.hardware.camera")) {
            Toast.makeText(this, R.string.find_not_camera, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        SurfaceHolder holder = preview.getHolder();
        holder.setKeepScreenOn(true);
        holder.addCallback(new CameraSurfaceCallback(this));
        // Older platform versions need push buffers for a camera preview surface; newer ones
        // ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so a watch press takes a picture only while this
        // screen is in front.
        registerReceiver(pictureReceiver, new IntentFilter("com.brinoto.jyou.ACTION_TACKPICTURE"));
        setCameraActive(false);
    }

    /**
     * Like AudioCameraActivity, the screen closes when it leaves the foreground; the next press of
     * the watch button opens it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(pictureReceiver);
        setCameraActive(true);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
