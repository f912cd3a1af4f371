/*
 * Runs a full-screen portrait camera screen that takes JPEG photos, switches between camera
 * indices 0 and 1, toggles the flash, focuses on a tapped point and opens the gallery. onCreate
 * builds the views and hands the surface holder to AudioSurfaceCallback. configureCamera writes
 * focus, white balance, scene, antibanding, picture size, preview size and rotation to the shared
 * camera field and then starts the preview, so it needs an open camera whose preview display is
 * already set, the order switchCamera follows. The constructor also builds a 44.1 kHz mono 16-bit
 * microphone recorder, and each onResume starts a thread running AudioDetectRunnable on this
 * activity. onPause finishes the activity.
 */
package com.brinoto.jyou.watch.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioCameraActivity extends Activity implements Camera.AutoFocusCallback, OnClickListener {

    /**
     * Static, so it is written through this instance but shared by every instance; onResume sets
     * it true and onPause sets it false.
     */
    static boolean isForeground;
    static final int[] pitchPoints = {15590, 15891, 16600, 15127};
    static int[] pitchAnswers;

    static {
        pitchAnswers = new int[8];
    }

    static {
        pitchAnswers = new int[8];
        pitchAnswers[0] = 1;
        pitchAnswers[2] = 2;
        pitchAnswers[4] = 3;
        pitchAnswers[5] = 1;
        pitchAnswers[6] = 3;
        pitchAnswers[7] = 2;
    }

    /**
     * Focus indicator that onAutoFocus can show; takePicture and switchCamera hide it.
     */
    ImageView autoFocusButton;
    /**
     * Minimum recorder buffer size in bytes for 44.1 kHz mono 16-bit input, and also the length of
     * audioBuffer.
     */
    int bufferSize;
    byte[] audioBuffer;
    /**
     * Within this class only switchCamera opens it. configureCamera, takePicture and onDestroy
     * check it for null, while focusAt, getPreviewSize and the flash click require it to be open.
     */
    Camera camera;
    /**
     * Index passed to Camera.open and Camera.getCameraInfo; switchCamera toggles it between 0 and
     * 1.
     */
    private int cameraId =0;
    /**
     * True while switchCamera has index 1 open; each branch of switchCamera reopens the camera
     * only when this flag shows the other index is open.
     */
    private boolean cameraReopened;
    /**
     * takePicture clears it to block a second capture, and nothing in takePicture sets it back.
     */
    boolean canTakePicture;
    private ImageView cameraSwitchButton;
    /**
     * Mirrors the flash mode last written by onClick; switchCamera resets it to false when moving
     * to index 1.
     */
    private boolean flashOn;
    private ImageView flashButton;
    boolean focusIndicatorEnabled;
    AudioRecord audioRecord;
    Handler handler;
    ImageView lookPhotoButton;
    String photoPath;
    private Camera.PictureCallback pictureCallback;
    private Thread recordingThread;
    SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    ImageView takePictureButton;

    /**
     * Creates the recorder when the activity object is constructed, before onCreate, without
     * starting it.
     */
    public AudioCameraActivity() {
        this.flashOn = false;
        this.cameraReopened = false;
        this.focusIndicatorEnabled = false;
        this.photoPath = null;
        this.canTakePicture = true;
        // The recorder buffer is four times the minimum, and each read uses one minimum-sized
        // chunk. A negative error code from getMinBufferSize makes the array allocation throw.
        this.bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4 * this.bufferSize);
        this.audioBuffer = new byte[this.bufferSize];
        this.recordingThread = null;
        this.handler = new AudioCameraHandler(this);
        this.pictureCallback = new AudioPictureCallback(this);
    }

    /**
     * Bounds x to the range [min, max]. clamp(1200, -1000, 1000) gives 1000 and clamp(-1300,
     * -1000, 1000) gives -1000, while values inside the range pass through unchanged.
     */
    private int clamp(int x, int min, int max) {
        if (x <= max) {
            if (x < min) {
                x = min;
            }
        } else {
            x = max;
        }
        return x;
    }

    /**
     * Converts a touch point in surface-view pixels into a square in the camera area space, which
     * runs from -1000 to 1000 on both axes; the square's side is 300 times the scale.
     */
    private Rect computeFocusRect(float x, float y, float focusAreaScale) {
        int focusSize = Float.valueOf(300.0F * focusAreaScale).intValue();
        // Maps 0..width onto -1000..1000: on a 1080-pixel-wide view, x = 540 gives 0 and x = 1080
        // gives 1000.
        int xCoordinate = (int) (x / this.surfaceView.getWidth() * 2000.0F - 1000.0F);
        int yCoordinate = (int) (y / this.surfaceView.getHeight() * 2000.0F - 1000.0F);
        // The square is centred on the point and its corner is clamped; with a centre of 0 and
        // scale 1, left is -150 and the rect spans -150 to 150.
        int left = this.clamp(xCoordinate - (focusSize / 2), -1000, 1000);
        int top = this.clamp(yCoordinate - (focusSize / 2), -1000, 1000);
        RectF rectF = new RectF(left, top, left + focusSize, top + focusSize);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Among sizes within 0.1 of the requested width-to-height ratio, picks the one whose height is
     * closest to the requested height. It falls back to the closest height overall, and returns
     * null for a null or empty list.
     */
    private Size chooseOptimalPreviewSize(List sizes, int width, int height) {
        double aspectRatio = (double) width / (double) height;
        if (sizes == null) {
            return null;
        } else {
            double minimumHeightDiff = Double.MAX_VALUE;

            Size optimalSize = null;
            Iterator iterator = sizes.iterator();
            while (iterator.hasNext()) {
                Size size = (Size) iterator.next();
                // For a 1920 by 1080 request (ratio about 1.78), 1280x720 passes this filter while
                // 640x480 (ratio 1.33) is skipped.
                if (Math.abs((double) size.width / (double) size.height - aspectRatio) > 0.1D) {
                    continue;
                }
                if (Math.abs(size.height - height) < minimumHeightDiff) {
                    optimalSize = size;
                    minimumHeightDiff = Math.abs(size.height - height);
                }
            }
            // No size matches the aspect ratio: fall back to the closest height
            if (optimalSize == null) {
                double fallbackHeightDiff = Double.MAX_VALUE;
                Iterator fallbackIterator = sizes.iterator();
                while (fallbackIterator.hasNext()) {
                    Size size = (Size) fallbackIterator.next();
                    if (Math.abs(size.height - height) < fallbackHeightDiff) {
                        optimalSize = size;
                        fallbackHeightDiff = Math.abs(size.height - height);
                    }
                }
            }

            return optimalSize;
        }
    }

    private boolean hasCameraFeature() {
        return this.getPackageManager().hasSystemFeature("android.hardware.camera");
    }

    private void initViews() {
        this.surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView_audio);
        this.flashButton = (ImageView) this.findViewById(R.id.camera_flash_audio);
        this.takePictureButton = (ImageView) this.findViewById(R.id.take_picture_audio);
        this.lookPhotoButton = (ImageView) this.findViewById(R.id.look_photo_audio);
        this.cameraSwitchButton = (ImageView) this.findViewById(R.id.camera_front_audio);
        this.flashButton.setOnClickListener(this);
        this.takePictureButton.setOnClickListener(this);
        this.lookPhotoButton.setOnClickListener(this);
        this.cameraSwitchButton.setOnClickListener(this);
        this.autoFocusButton = (ImageView) this.findViewById(R.id.take_picture_auto_focus);
        if (this.flashOn) {
            this.flashButton.setImageResource(R.drawable.flash_on);
        } else {
            this.flashButton.setImageResource(R.drawable.flash_off);
        }
    }

    /**
     * Does nothing when camera is null. It reads the current parameters, edits that copy and
     * writes it back with one setParameters call before starting the preview. Any exception inside
     * is caught and printed, and one thrown before setParameters leaves the camera's parameters
     * unchanged.
     */
    final void configureCamera() {
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                List focusModes = parameters.getSupportedFocusModes();
                // Prefers continuous picture focus, then continuous video focus, and otherwise
                // keeps the current mode.
                if (focusModes.contains("continuous-picture")) {
                    parameters.setFocusMode("continuous-picture");
                } else if (focusModes.contains("continuous-video")) {
                    parameters.setFocusMode("continuous-video");
                }
                List whiteBalances = parameters.getSupportedWhiteBalance();
                LogUtil.logErrorWithTag("devtag", "blance:" + parameters.getWhiteBalance());
                for (String str : (List<String>) whiteBalances) {
                    if (Parameters.WHITE_BALANCE_AUTO.equals(str)) {
                        parameters.setWhiteBalance(str);
                    }
                }
                List pictureScene = parameters.getSupportedSceneModes();
                LogUtil.logErrorWithTag("devtag", "mode:" + parameters.getSceneMode());
                // A null scene-mode list is replaced with an empty one, so the loop then sets
                // nothing.
                for (String str : pictureScene == null ? new ArrayList<String>() : (List<String>) pictureScene) {
                    if (Parameters.SCENE_MODE_STEADYPHOTO.equals(str)) {
                        parameters.setSceneMode(str);
                    }
                }
                List pictureColor = parameters.getSupportedColorEffects();
                LogUtil.logErrorWithTag("devtag", "effect:" + parameters.getColorEffect());
                for (String str : (List<String>) pictureColor) {
                    if (Parameters.EFFECT_WHITEBOARD.endsWith(str)) {
                        parameters.setColorEffect(str);
                    }
                }
                List antibanding = parameters.getSupportedAntibanding();
                LogUtil.logErrorWithTag("devtag","antibanding:"+parameters.getAntibanding());
                for(String str : (List<String>) antibanding){
                    if(Parameters.ANTIBANDING_AUTO.equals(str)){
                        parameters.setAntibanding(str);
                    }
                }
                List picturesizes = parameters.getSupportedPictureSizes();
                Size nowSize;
                int width = 0,height = 0;
                // A size is taken only when both its sides exceed the current best, so the result
                // depends on list order: for 640x480, 1280x720, 1024x768 it ends at 1280x720,
                // because 1024 is not above 1280.
                for(Iterator iter = picturesizes.iterator();iter.hasNext();){
                    nowSize = (Size)iter.next();
                    if(nowSize.width>width && nowSize.height>height){
                        width = nowSize.width;
                        height = nowSize.height;
                    }
                }
                parameters.setPictureSize(width, height);

		int wHeight = getWindowManager().getDefaultDisplay().getHeight();
		int wWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Height and width are passed swapped, so on a portrait 1080x1920 display the chooser
		// looks for a 1920 by 1080 size with a ratio of about 1.78.
		Size size = this.chooseOptimalPreviewSize(parameters.getSupportedPreviewSizes(), wHeight, wWidth);
                // A null result from the chooser makes this line throw, and the outer catch
                // absorbs it before the preview starts.
                parameters.setPreviewSize(size.width, size.height);
                parameters.setPictureFormat(PixelFormat.JPEG);
                parameters.setJpegQuality(100);
                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                // Saved JPEGs are tagged with the sensor orientation of the current camera index,
                // whatever the display rotation.
                parameters.setRotation(info.orientation);
                this.setCameraDisplayOrientation(camera, cameraId);
                // A failed autoFocus request is ignored, so the parameters are still applied and
                // the preview still starts.
                try {
                    camera.autoFocus(this);
                } catch (Exception ex) {
                }
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns DCIM/AUDIO_DCIM under public external storage; the directory is not created here.
     */
    final File getPhotoDirectory() {
        File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_DCIM);
        return new File(externalStoragePublicDirectory, "AUDIO_DCIM");
    }

    /**
     * canTakePicture makes repeated taps produce a single capture. The button shows a progress
     * image and is disabled, and the JPEG is delivered to pictureCallback.
     */
    final void takePicture() {
        if (this.canTakePicture) {
            this.canTakePicture = false;
            this.takePictureButton.setImageResource(R.drawable.processdialog_3);
            this.takePictureButton.setEnabled(false);
            if (camera != null) {
                this.autoFocusButton.setVisibility(View.GONE);
                this.camera.takePicture(null, null, this.pictureCallback);
            }
        }
    }

    /**
     * Toggles between camera indices 0 and 1: it releases the open camera, opens the other index,
     * reattaches the surface holder and reruns configureCamera. An IOException from
     * setPreviewDisplay releases the camera and finishes the activity.
     */
    final void switchCamera() {
        if(this.cameraId == 1){
            this.flashButton.setVisibility(View.VISIBLE);
            // Reopens index 0 only when index 1 was opened here; otherwise the current camera is
            // just reconfigured.
            if(this.camera != null && this.cameraReopened){
                this.camera.stopPreview();
                this.camera.release();
                this.camera =null;
                this.cameraId = 0;
                this.camera = Camera.open(cameraId);
                this.cameraReopened = false;
            }
            try{
                this.camera.setPreviewDisplay(this.surfaceHolder);
                this.configureCamera();
            }catch(IOException e){
                e.printStackTrace();
                this.camera.release();
                finish();
            }
        }else if(this.cameraId == 0){
            // Moving to index 1 hides the flash button and the focus indicator and resets the
            // flash and indicator state.
            this.flashButton.setVisibility(View.GONE);
	    this.flashButton.setImageResource(R.drawable.flash_off);
            this.autoFocusButton.setVisibility(View.GONE);
            flashOn = false;
            focusIndicatorEnabled = false;
            // Reopens only when the current camera was not opened by this branch; cameraReopened
            // then records that index 1 is open.
            if(this.camera !=null && !this.cameraReopened){
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
                this.cameraId =1;
                this.camera = Camera.open(cameraId);
                this.cameraReopened = true;
            }
            try{
                this.camera.setPreviewDisplay(this.surfaceHolder);
                this.configureCamera();
		this.camera.startPreview();
            }catch(IOException e){
                e.printStackTrace();
                this.camera.release();
                finish();
            }
        }
    }

    public Size getPreviewSize() {
        return this.camera.getParameters().getPreviewSize();
    }

    /**
     * Sets auto focus mode with a 300-unit focus square and a 450-unit metering square centred on
     * the touch point, each weighted 1000. It then starts a focus run whose result arrives in
     * onAutoFocus.
     */
    public void focusAt(float x, float y) {
        Rect focusRect = this.computeFocusRect(x, y, 1.0F);
        Rect meteringRect = this.computeFocusRect(x, y, 1.5F);
        Camera.Parameters parameters = this.camera.getParameters();
        parameters.setFocusMode("auto");
        // Areas are set only when the device reports support for at least one focus or metering
        // area.
        if (parameters.getMaxNumFocusAreas() > 0) {
            List focusAreas = new ArrayList();
            focusAreas.add(new Area(focusRect, 1000));
            parameters.setFocusAreas(focusAreas);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            List meteringAreas = new ArrayList();
            meteringAreas.add(new Area(meteringRect, 1000));
            parameters.setMeteringAreas(meteringAreas);
        }
        this.camera.setParameters(parameters);
        this.camera.autoFocus(this);
    }

    /**
     * Derives the display orientation from the sensor orientation and the screen rotation. A front
     * sensor at 270 with rotation 0 gives (270 + 0) % 360 = 270, which is mirrored to 90; a back
     * sensor at 90 gives (90 - 0 + 360) % 360 = 90.
     */
    public void setCameraDisplayOrientation(Camera camera, int cameraIndex) {
        int degrees = 0;
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        int rotation = this.getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
        case Surface.ROTATION_0: degrees = 0; break;
        case Surface.ROTATION_90: degrees = 90; break;
        case Surface.ROTATION_180: degrees = 180; break;
        case Surface.ROTATION_270: degrees = 270; break;
        }

        int ret;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            ret = (info.orientation + degrees) % 360;
            ret = (360 - ret) % 360;  // compensate the mirror
        } else {  // back-facing
            ret = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(ret);
        }

    /**
     * Shows the focus indicator only when it is enabled and camera index 0 is in use; the focus
     * result is logged but not checked.
     */
    @Override
    public void onAutoFocus(boolean result, Camera camera) {
        LogUtil.logErrorWithTag("devtag", "---> onAutoFocus success:" + result);
        if (this.focusIndicatorEnabled && cameraId == 0) {
            this.autoFocusButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.camera_flash_audio:
            if (this.flashOn) {
                this.flashOn = false;
                this.flashButton.setImageResource(R.drawable.flash_off);
                Camera.Parameters offParameters = this.camera.getParameters();
                offParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                this.camera.setParameters(offParameters);
            } else {
                this.flashOn = true;
                this.flashButton.setImageResource(R.drawable.flash_on);
                Camera.Parameters onParameters = this.camera.getParameters();
                onParameters.setFlashMode(Parameters.FLASH_MODE_ON);
                this.camera.setParameters(onParameters);
            }
            break;
        case R.id.camera_front_audio:
            switchCamera();
            break;
        case R.id.look_photo_audio:
            startActivity(new Intent("android.intent.action.VIEW", MediaStore
                    .Images.Media.EXTERNAL_CONTENT_URI));
            break;
        case R.id.take_picture_audio:
            takePicture();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.audio_camera_activity);
        this.initViews();
        // finish() does not return, so the surface setup below still runs when the camera feature
        // is missing.
        if (!hasCameraFeature()) {
            Toast.makeText(this, R.string.find_not_camera, Toast.LENGTH_SHORT).show();
            finish();
        }
        this.surfaceHolder = surfaceView.getHolder();
        this.surfaceHolder.setKeepScreenOn(true);
        this.surfaceHolder.addCallback(new AudioSurfaceCallback(this));
        // Older platforms need push buffers for a camera preview surface.
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Stops the preview and releases the camera so other apps can open it; errors are printed and
     * ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.camera != null) {
            try {
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The repeat count 0 check ignores auto-repeat, and keys other than back return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            this.finish();
            result = true;
        }
        return result;
    }

    /**
     * Because it finishes on pause, the screen does not survive being sent to the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.isForeground = false;
        this.finish();
    }

    /**
     * Starts a fresh detection thread on every resume, passing this activity to
     * AudioDetectRunnable.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.isForeground = true;
        this.recordingThread = new Thread(new AudioDetectRunnable(this));
        this.recordingThread.start();
    }
}
